package unnamed;

public interface ResultListener {
    void onResult(Event event);
}
