/*
 * Immutable record of one enrollment handed to the app: the SDK fills every field through the
 * constructor, and the app reads them only through getters.
 */
package com.apptimize;

import java.util.Date;

/** What the app is told of one test the user is enrolled in. */
public class ApptimizeTestInfo {
    private final String testName;
    private final String group;
    private final String runId;
    private final String enrolledVariantName;
    /**
     * Boxed values may be null, unlike cycle and participated, which are primitives.
     */
    private final Long testId;
    /**
     * The Date objects are stored and returned as the same references, so a caller that changes
     * one changes what every later getter call sees.
     */
    private final Date testStartedDate;
    private final Date testEnrolledDate;
    private final boolean participated;
    private final Long enrolledVariantId;
    private final int cycle;
    private final Integer exposure;
    private final String customerUserId;
    private final String apptimizeUserId;

    /**
     * Package-private, so only code in com.apptimize builds these; every argument is stored as
     * given, nulls included, without checks.
     */
    ApptimizeTestInfo(String testName, String group, String runId, String enrolledVariantName, Long testId,
                      Date testStartedDate, Date testEnrolledDate, boolean participated, Long enrolledVariantId,
                      int cycle, Integer exposure, String customerUserId, String apptimizeUserId) {
        this.testName = testName;
        this.group = group;
        this.runId = runId;
        this.enrolledVariantName = enrolledVariantName;
        this.testId = testId;
        this.testStartedDate = testStartedDate;
        this.testEnrolledDate = testEnrolledDate;
        this.participated = participated;
        this.enrolledVariantId = enrolledVariantId;
        this.cycle = cycle;
        this.exposure = exposure;
        this.customerUserId = customerUserId;
        this.apptimizeUserId = apptimizeUserId;
    }

    public String getTestName() { return this.testName; }
    public String getGroup() { return this.group; }
    public String getRunId() { return this.runId; }
    public String getEnrolledVariantName() { return this.enrolledVariantName; }
    public Long getTestId() { return this.testId; }
    public Date getTestStartedDate() { return this.testStartedDate; }
    public Date getTestEnrolledDate() { return this.testEnrolledDate; }
    public boolean userHasParticipated() { return this.participated; }
    public Long getEnrolledVariantId() { return this.enrolledVariantId; }
    public int getCycle() { return this.cycle; }
    public Integer getExposure() { return this.exposure; }
    public String getCustomerUserId() { return this.customerUserId; }
    public String getApptimizeUserId() { return this.apptimizeUserId; }

    @Override
    public String toString() {
        // Test name and variant name joined by a slash: test "T" and variant "B" give "T/B", and a
        // null variant name prints as "T/null".
        return this.testName + "/" + this.enrolledVariantName;
    }
}
