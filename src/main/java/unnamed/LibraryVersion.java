/*
 * An immutable pair of a library name and a version, both required and non-null, with value
 * equality against any Library. equals reads the other side only through the Library accessors, so
 * it can match another Library subclass that has the same name and version. hashCode mixes the two
 * string hashes with one fixed multiplier, so equal values hash alike.
 */
package unnamed;

public final class LibraryVersion extends Library {

    private final String libraryName;
    private final String version;

    public LibraryVersion(String libraryName, String version) {
        // Nulls are rejected when the object is built, so equals, hashCode and toString can
        // dereference both fields without checks.
        if (libraryName == null) {
            throw new NullPointerException("Null libraryName");
        } else {
            this.libraryName = libraryName;
            if (version == null) {
                throw new NullPointerException("Null version");
            } else {
                this.version = version;
            }
        }
    }

    public String libraryName() {
        return this.libraryName;
    }

    public String version() {
        return this.version;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof Library) {
            Library other = (Library)o;
            return this.libraryName.equals(other.libraryName()) && this.version.equals(other.version());
        } else {
            return false;
        }
    }

    public int hashCode() {
        // The name hash is XORed with 1000003 and multiplied by 1000003, then XORed with the
        // version hash. Overflow wraps silently, which is harmless for a hash.
        int hash = (1000003 ^ this.libraryName.hashCode()) * 1000003;
        hash ^= this.version.hashCode();
        return hash;
    }

    public String toString() {
        return "LibraryVersion{libraryName=" + this.libraryName + ", version=" + this.version + "}";
    }
}
