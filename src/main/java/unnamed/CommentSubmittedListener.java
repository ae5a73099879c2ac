package unnamed;

/** Hears that the comments of a record changed, so that the record's form reloads them. */
public interface CommentSubmittedListener {
    void onCommentSubmitted();
}
