/*
 * Maps an installer package name to an install source: any non-null name gives APP_STORE, null
 * gives DEVELOPER, and toString returns the numeric code.
 */
package unnamed;

public enum InstallSource {

    DEVELOPER(1),

    USER_SIDELOAD(2),

    TEST_DISTRIBUTION(3),

    APP_STORE(4);

    public final int code;

    InstallSource( int code) {
        this.code = code;
    }

    public static InstallSource ofSource(String installerPackageName) {
        return installerPackageName != null ? APP_STORE : DEVELOPER;
    }

    public int getCode(){
        return this.code;
    }

    @Override
    public String toString() {
        return Integer.toString(this.code);
    }
}
