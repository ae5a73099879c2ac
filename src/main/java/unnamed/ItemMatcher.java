package unnamed;

public interface ItemMatcher {

    public boolean matches(ImageRequest2 request, boolean isMemorySearch);
}
