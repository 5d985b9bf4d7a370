package com.apptimize;

class MemberKey {
    private final String name;
    private final Class<?> ownerType;
    private final Class<?> paramType;
    private final Integer flags;

    public MemberKey(final String name, final Class<?> ownerType, final Class<?> paramType, final Integer flags) {
        this.name = name;
        this.ownerType = ownerType;
        this.paramType = paramType;
        this.flags = flags;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final MemberKey memberKey = (MemberKey) o;

        if (name != null ? !name.equals(memberKey.name) : memberKey.name != null) {
            return false;
        }
        if (ownerType != null ? !ownerType.equals(memberKey.ownerType) : memberKey.ownerType != null) {
            return false;
        }
        if (flags != null ? !flags.equals(memberKey.flags) : memberKey.flags != null) {
            return false;
        }
        return paramType != null ? paramType.equals(memberKey.paramType) : memberKey.paramType == null;

    }

    @Override
    public int hashCode() {
        final int flag = FlowFlags.value;
        final int result = name != null ? name.hashCode() : 0;
        final int hash = 41 * (37 * (31 * result + (ownerType != null ? ownerType.hashCode() : 0)) + (paramType != null ? paramType.hashCode() : 0)) +
                (flags != null ? flags.hashCode() : 0);
        // Shared flow counter is bumped only while the global flag is set
        if (flag != 0) {
            FlowCounter.count++;
        }
        return hash;
    }
}
