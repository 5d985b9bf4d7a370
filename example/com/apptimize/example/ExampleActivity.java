/*
 * Builds a one-line screen, sets the SDK up with URLs read from system properties, then calls the
 * facade in a fixed order and appends one "call -> result" line per call to the static results
 * list, which RunExample prints afterwards. The listeners are registered before setup, so they are
 * already in place for anything setup or the first runTest reports. The test-run listener is set
 * only after the getters have run. Order matters further down: the attribute setters are read back
 * together, clearUserAttributes is read back after them, and wipeData comes last.
 */
package com.apptimize.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apptimize.Apptimize;
import com.apptimize.ApptimizeOptions;
import com.apptimize.ApptimizeTest;
import com.apptimize.ApptimizeTestInfo;
import com.apptimize.ApptimizeVar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The example app: sets the SDK up against the servers named by the system properties example.server and
 * example.dashboard, calls each public call of the facade once and shows what each gave back.
 */
public class ExampleActivity extends Activity {
    /**
     * Never cleared by this code, so a second onCreate in the same process appends its lines after
     * the first run's lines.
     */
    public static final List<String> results = new ArrayList<String>();

    /**
     * Code-block test whose methods only record which one ran in shown; shown stays null if no
     * method runs, and record prints that as "null".
     */
    public static final class Greeting extends ApptimizeTest {
        String shown = null;

        @Override
        public void baseline() {
            this.shown = "baseline";
        }

        /**
         * runTestVariant below names this method by the string "variation1", so renaming it breaks
         * that call.
         */
        public void variation1() {
            this.shown = "variation1";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Hello");
        LinearLayout root = new LinearLayout(this);
        root.addView(text);
        setContentView(root);

        // example.server falls back to the local config URL, but example.dashboard has no default,
        // so without that property setDashboardUrl receives null. The metadata timeout and
        // RunExample's sleep are both one second.
        ApptimizeOptions options = new ApptimizeOptions()
                .setLogLevel(ApptimizeOptions.LogLevel.INFO)
                .setServerUrl(System.getProperty("example.server", "http://127.0.0.1:8080/config"))
                .setDashboardUrl(System.getProperty("example.dashboard"))
                .setUpdateMetaDataTimeout(1000L);
        Apptimize.setOnExperimentRunListener(new Apptimize.OnExperimentRunListener() {
            @Override
            public void onExperimentRun(String experimentName, String variantName, boolean firstRun) {
                record("experiment run", experimentName + " " + variantName + " " + firstRun);
            }
        });
        Apptimize.setOnTestEnrollmentChangedListener(new Apptimize.OnTestEnrollmentChangedListener() {
            @Override
            public void onEnrolledInTest(ApptimizeTestInfo testInfo) {
                record("enrolled", testInfo);
            }

            @Override
            public void onUnenrolledInTest(ApptimizeTestInfo testInfo, Apptimize.UnenrollmentReason reason) {
                record("unenrolled", testInfo + " " + reason);
            }
        });
        // If onCreate runs again in the same process, this setup only logs a warning, because the
        // facade's instance is already set, and the later calls use the first setup.
        Apptimize.setup(this, "example-app-key", options);
        record("getState", Apptimize.getState());
        record("isEnabled", Apptimize.isEnabled());
        Greeting greeting = new Greeting();
        Apptimize.runTest("greeting", greeting);
        // Records whichever method of greeting runTest ran, or null if none did.
        record("runTest", greeting.shown);
        record("getString", Apptimize.getString("title", "Welcome"));
        record("getInteger", Apptimize.getInteger("count", 3));
        record("getDouble", Apptimize.getDouble("price", 1.5));
        record("ApptimizeVar.value", ApptimizeVar.createString("subtitle", "Hi").value());
        record("getVariants", Apptimize.getVariants());
        record("getCustomerUserId", Apptimize.getCustomerUserId());
        record("getUserId", Apptimize.getUserId());
        Apptimize.setOnTestRunListener(new Apptimize.OnTestRunListener() {
            @Override
            public void onTestRun(ApptimizeTestInfo testInfo, Apptimize.IsFirstTestRun isFirstRun) {
                record("test run", testInfo + " " + isFirstRun);
            }
        });
        record("setOnTestRunListener", "set");
        // The id is set before the attributes, so the attribute clearing that a new id causes
        // happens before the attributes below are added.
        Apptimize.setCustomerUserId("customer-1");
        record("setCustomerUserId", Apptimize.getCustomerUserId());
        Apptimize.setUserAttribute("plan", "gold");
        Apptimize.setUserAttributes(Collections.<String, Object>singletonMap("age", 30));
        // One read shows the combined effect of both setters, which is why the label names all
        // three calls.
        record("setUserAttribute, setUserAttributes, getUserAttributes", Apptimize.getUserAttributes());
        Apptimize.clearUserAttributes();
        record("clearUserAttributes", Apptimize.getUserAttributes());
        record("getTestInfo", Apptimize.getTestInfo());
        Greeting forced = new Greeting();
        // Forces the method named variation1 whatever the user is enrolled in; an exception
        // returned by the run is rethrown here and ends onCreate.
        Apptimize.runTestVariant("greeting", forced, "variation1");
        record("runTestVariant", forced.shown);
        // The record lines for track only echo the arguments, because track returns nothing to
        // show.
        Apptimize.track("example opened");
        record("track", "example opened");
        Apptimize.track("example purchase", 9.99);
        record("track with a value", "example purchase 9.99");
        Apptimize.setLogLevel(ApptimizeOptions.LogLevel.WARNING);
        record("setLogLevel", ApptimizeOptions.LogLevel.WARNING);
        // Last, so the stored data it removes has already been used by every earlier call.
        Apptimize.wipeData();
        record("wipeData", "done");
    }

    /**
     * The result goes through string concatenation, so null prints as "null" and maps and enums
     * print their toString.
     */
    static void record(String call, Object result) {
        results.add(call + " -> " + result);
    }
}
