/*
 * Stand-in for androidx.biometric 1.0's DeviceCredentialHandlerActivity, the translucent activity that
 * 1.0 put on the app's stack while the device PIN/pattern screen ran. biometric 1.0.x doesn't resolve;
 * 1.1.0 (in pom.xml) has no such activity: its BiometricFragment runs inside the app's own activity. So
 * nothing starts this class and the app's checks for it (BiometricUnlocker, App) find none, as under 1.1.0.
 */
package androidx.biometric;

import androidx.appcompat.app.AppCompatActivity;

public class DeviceCredentialHandlerActivity extends AppCompatActivity {
}
