/*
 * Acts as a value key for a member, built from a name, an owner type, a proxy type and a version,
 * any of which may be null. equals and hashCode use the same four fields, so keys built from equal
 * parts find the same entry in hash-based maps and sets.
 */
package com.apptimize;

class MemberKey {
    private final String name;
    private final Class<?> ownerType;
    private final Class<?> proxyType;
    private final Integer version;

    public MemberKey(final String name, final Class<?> ownerType, final Class<?> proxyType, final Integer version) {
        this.name = name;
        this.ownerType = ownerType;
        this.proxyType = proxyType;
        this.version = version;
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

        // Each field comparison is null-safe: two nulls count as equal, but a null against a value
        // does not.
        if (name != null ? !name.equals(memberKey.name) : memberKey.name != null) {
            return false;
        }
        if (ownerType != null ? !ownerType.equals(memberKey.ownerType) : memberKey.ownerType != null) {
            return false;
        }
        if (version != null ? !version.equals(memberKey.version) : memberKey.version != null) {
            return false;
        }
        return proxyType != null ? proxyType.equals(memberKey.proxyType) : memberKey.proxyType == null;

    }

    @Override
    public int hashCode() {
        final int flag = FlowFlags.value;
        final int result = name != null ? name.hashCode() : 0;
        // Folds the field hashes with the multipliers 31, 37 and 41, and a null field counts as 0;
        // for example, a key with only version 2 set gives 41*(37*(31*0+0)+0)+2 = 2.
        final int hash = 41 * (37 * (31 * result + (ownerType != null ? ownerType.hashCode() : 0)) + (proxyType != null ? proxyType.hashCode() : 0)) +
                (version != null ? version.hashCode() : 0);
        // Shared flow counter is bumped only while the global flag is set
        if (flag != 0) {
            FlowCounter.count++;
        }
        return hash;
    }
}
