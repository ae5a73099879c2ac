package unnamed;

/** A library's name and version. */
public abstract class Library {

    public abstract String libraryName();

    public abstract String version();
}
