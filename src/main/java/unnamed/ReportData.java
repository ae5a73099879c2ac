package unnamed;

/** The settings request that a JsonSerializer turns into JSON (Crashlytics' own is package-private). */
public class ReportData {
}
