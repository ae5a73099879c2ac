/*
 * Shows the comments of one record page and handles the user's actions on them, passing results to
 * a CommentView. Loading, paging, deleting, hiding and restoring each send a request to the
 * comment API through HttpRequests. On success they update the shared comment list, the author map
 * and the permission flags, then push them to the view; server error codes go through handleError.
 * The loading flag allows only one list or page fetch at a time, and refTime from the last
 * response anchors the next loadMore. onDestroy clears the view, and every network callback checks
 * for null first, so late responses are dropped.
 */
package unnamed;

import android.widget.Toast;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.RBApp;
import com.rentavel.dragonce.data.model.RBMobilePage;
import com.rentavel.dragonce.data.model.RBRecordComment;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The view forwards user actions through CommentActions. rbApp, page and pageKey identify the
 * page, and page.pId, page.wId and pageKey go into every request.
 */
public class RecordCommentPresenter implements CommentActions {

  /**
   * Set to null by onDestroy; each asynchronous callback tests it before touching the screen.
   */
  public CommentView view;

  /**
   * A user's display name and avatar, stored in entries under the user id. loadUserInfo fills it
   * from the user map of list responses, and updateComment fills it from hide responses.
   */
  public class Entry {
    public String name;
    public String avatar;

    public Entry(String name, String avatar) {
      this.name = name;
      this.avatar = avatar;
    }
  }

  public RBApp rbApp;
  public RBMobilePage page;
  public String pageKey;

  /**
   * The ordered list the view shows. loadComments clears and refills it, and loadMore extends it
   * at either end through addComments.
   */
  public ArrayList<RBRecordComment> comments;
  /**
   * Ids chosen for deletion. setSelectedIds stores the caller's set itself, so later changes by
   * the caller show here; a successful delete clears it.
   */
  public HashSet<String> selectedIds;

  /**
   * Entries are added or overwritten but never removed here, so users from earlier pages stay
   * known after a reload.
   */
  public HashMap<String, Entry> entries;

  /**
   * Set from each list or page response. canHide also decides the menu and is passed into every
   * RBRecordComment built afterwards.
   */
  public boolean canHide = false;
  public boolean canLoadMore = false;
  public boolean hasMore = false;
  /**
   * Guards only loadComments, refresh and loadMore; hide, restore and delete requests do not check
   * or set it.
   */
  public boolean loading = false;
  /**
   * Replaced only when a response carries "reft", otherwise the previous value stays; it remains
   * 0.0 until the first such response.
   */
  public double refTime;

  /**
   * Starts with empty collections; nothing is fetched until loadComments or refresh is called.
   */
  public RecordCommentPresenter(CommentView view, RBApp rbApp, RBMobilePage page, String pageKey) {
    this.view = view;
    this.rbApp = rbApp;
    this.page = page;
    this.pageKey = pageKey;
    comments = new ArrayList<>();
    entries = new HashMap<>();
    selectedIds = new HashSet<>();
  }

  @Override
  public ArrayList<String> getMenuItems(final RBRecordComment bean) {
    // The acting user is the simulation account when one is set, otherwise the logged-in
    // credential. Example: a visible comment by another user with canHide false gets only the copy
    // label. A hidden comment by the same user, with canHide false, also gets only copy.
    App app = App.getInstance();
    ArrayList<String> menuItems = new ArrayList<>();
    String currentUserId = app.loadCredential().uid;
    if(app.getSimulationAccount() != null) {
      currentUserId = app.getSimulationAccount().uid;
    }
    boolean isCurrentUser = bean.author.equalsIgnoreCase(currentUserId);

    if(!bean.hidden) {
      if(canHide || isCurrentUser) {
        // hide
        String hideText = app.getResourceString(R.string.rb_record_comment_hide);
        menuItems.add(hideText);
      }
    } else {
      if(canHide) {
        // restore
        String restoreText = app.getResourceString(R.string.rb_record_comment_restore);
        menuItems.add(restoreText);
      }
    }

    // Copy is offered for visible comments, and for hidden ones only to users who may hide or who
    // wrote the comment.
    if(!bean.hidden || canHide || isCurrentUser) {
      // copy
      String copyText = app.getResourceString(R.string.rb_record_comment_copy);
      menuItems.add(copyText);
    }

    return menuItems;
  }

  @Override
  public void showReaders(final RBRecordComment comment) {
    // The tags go into a set, so duplicate names reach the view once.
    List<String> names = LazyStream.of(comment.tags)
      .collect(Collectors.toList());
    HashSet<String> readerNames = new HashSet<>(names);
    view.showReaders(readerNames);
  }

  @Override
  public void onMenuItemClick(RBRecordComment bean, String menuItem) {
    // The label is matched case-insensitively against the same resource strings getMenuItems used,
    // so the three texts must stay distinct; any other label does nothing.
    App app = App.getInstance();
    String hideText = app.getResourceString(R.string.rb_record_comment_hide);
    String restoreText = app.getResourceString(R.string.rb_record_comment_restore);
    String copyText = app.getResourceString(R.string.rb_record_comment_copy);
    if(menuItem.equalsIgnoreCase(hideText)) {
      hideComment(bean);
    } else if(menuItem.equalsIgnoreCase(restoreText)) {
     restoreComment(bean);
    } else if(menuItem.equalsIgnoreCase(copyText)) {
      // The toast appears only when Clipboard.copyText reports success.
      boolean success = Clipboard.copyText(app, bean.content);
      if(success) {
        Toast.makeText(app, R.string.rb_record_comment_copy_success, Toast.LENGTH_LONG).show();
      }
    }
  }

  @Override
  public void deleteComments(String netAddr) {
    App app = App.getInstance();
    view.showLoading();
    // One request carries netAddr and the whole selectedIds set.
    HashMap<String, Object> params = RequestParams.appOptionParams(app, rbApp, page.pId, page.wId, pageKey, netAddr, selectedIds);

    HttpRequests.getAsyncParsed(app, ActionCodes.COMMENT_API, params, new ApiCallbacks.ResultCallback2() {
      @Override
      public void onSuccess(Object object) {
        if (view == null) return;    // the screen was closed meanwhile
        view.hideLoading();
        if (object instanceof JSONObject) {
          JSONObject json = (JSONObject) object;
          try {
            if (json.has("error")) handleError(json.optString(StringDecoder.b(new byte[]{})));
            else {
              // On the success marker the selection and its counter are reset before a full
              // reload, so the view stops showing removed ids.
              if (json.optString("").equals("0")) {
                selectedIds.clear();
                view.setSelectedCount(0);
                view.onCommentsDeleted();
                loadComments();
              }
            }
          } catch (Exception e) {
            // Parse errors take the same path as a network failure: the loading indicator is
            // hidden and a generic error is shown.
            onFailure(e);
          }
        }
      }

      @Override
      public void onFailure(Exception e) {
        if (view == null) return;
        view.hideLoading();
        e.printStackTrace();
        handleError(StringDecoder.b(new byte[]{}));
      }
    });
  }

  @Override
  public void onSelectionChanged() {
    view.updateSelection(selectedIds);
  }

  @Override
  public void setSelectedIds(HashSet<String> selectedIds) {
    this.selectedIds = selectedIds;
    view.setSelectedCount(selectedIds.size());
  }

  @Override
  public void loadComments() {
    // Ignored while any list or page fetch is running.
    if (loading) return;
    App app = App.getInstance();
    view.showLoading();
    loading = true;
    HashMap<String, Object> params = RequestParams.buildAppThreeParams(app, rbApp, page.pId, page.wId, pageKey);
    HttpRequests.getAsyncParsed(app, ActionCodes.COMMENT_API, params, new ApiCallbacks.ResultCallback2() {
      @Override
      public void onSuccess(Object object) {
        if (view == null) return;
        view.hideLoading();
        // Reset before parsing, so a bad response cannot leave later fetches blocked.
        loading = false;
        if (object instanceof JSONObject) {
          JSONObject jObj = (JSONObject) object;
          try {
            if (jObj.has("error")) handleError(jObj.optString(StringDecoder.b(new byte[]{})));
            else {
              // The flags are parsed before addComments because every new comment reads canHide
              // when it is built.
              canHide = jObj.optString(StringDecoder.b(new byte[]{}), StringDecoder.b(new byte[]{})).equals(StringDecoder.b(new byte[]{}));
              canLoadMore = jObj.optString(StringDecoder.b(new byte[]{}), StringDecoder.b(new byte[]{})).equals(StringDecoder.b(new byte[]{}));
              hasMore = jObj.optString(StringDecoder.b(new byte[]{}), StringDecoder.b(new byte[]{})).equals(StringDecoder.b(new byte[]{}));
              JSONObject users = jObj.optJSONObject(StringDecoder.b(new byte[]{}));
              loadUserInfo(users);
              JSONArray recordComments = jObj.optJSONArray(StringDecoder.b(new byte[]{}));
              // Clearing first sends addComments into its empty-list branch, which keeps the
              // server order instead of merging by rating.
              comments.clear();
              addComments(recordComments);
              if (jObj.has("reft")) {
                String refTime = jObj.optString(StringDecoder.b(new byte[]{}));
                // A non-numeric value throws NumberFormatException, which the catch sends to
                // onFailure.
                RecordCommentPresenter.this.refTime = Double.parseDouble(refTime);
              }
              view.showComments(comments, entries);
              view.setHasMore(hasMore);

            }
          } catch (Exception e) {
            onFailure(e);
          }
        }
      }

      @Override
      public void onFailure(Exception e) {
        if (view == null) return;
        view.hideLoading();
        loading = false;
        e.printStackTrace();
        handleError(StringDecoder.b(new byte[]{}));
      }
    });
  }

  @Override
  public void refresh() {
    // Same as loadComments, so it is ignored while a fetch is running.
    loadComments();
  }

  @Override
  public void loadMore() {
    // Runs only when the last response allowed more and no fetch is running; it sends refTime and
    // keeps the current list.
    if (loading) return;
    if (canLoadMore) {
      App app = App.getInstance();
      view.showLoading();
      loading = true;
      HashMap<String, Object> params = RequestParams.buildAppFormattedParams(app, rbApp, page.pId, page.wId, pageKey, refTime);
      HttpRequests.getAsyncParsed(app, ActionCodes.COMMENT_API, params, new ApiCallbacks.ResultCallback2() {
        @Override
        public void onSuccess(Object object) {
          if (view == null) return;
          view.hideLoading();
          loading = false;
          if (object instanceof JSONObject) {
            JSONObject jObj = (JSONObject) object;
            try {
              if (jObj.has("error")) handleError(jObj.optString(StringDecoder.b(new byte[]{})));
              else {
                canHide = jObj.optString(StringDecoder.b(new byte[]{}), StringDecoder.b(new byte[]{})).equals(StringDecoder.b(new byte[]{}));
                hasMore = jObj.optString(StringDecoder.b(new byte[]{}), StringDecoder.b(new byte[]{})).equals(StringDecoder.b(new byte[]{}));
                canLoadMore = jObj.optString(StringDecoder.b(new byte[]{}), StringDecoder.b(new byte[]{})).equals(StringDecoder.b(new byte[]{}));
                JSONObject users = jObj.optJSONObject(StringDecoder.b(new byte[]{}));
                loadUserInfo(users);
                JSONArray recordComments = jObj.optJSONArray(StringDecoder.b(new byte[]{}));
                addComments(recordComments);
                if (jObj.has("reft")) {
                  String refTime = jObj.optString(StringDecoder.b(new byte[]{}));
                  RecordCommentPresenter.this.refTime = Double.parseDouble(refTime);
                }
                view.showComments(comments, entries);
                view.setHasMore(hasMore);

              }
            } catch (Exception e) {
              onFailure(e);
            }
          }
        }

        @Override
        public void onFailure(Exception e) {
          if (view == null) return;
          view.hideLoading();
          loading = false;
          e.printStackTrace();
          handleError(StringDecoder.b(new byte[]{}));
        }
      });
    }
  }

  @Override
  public void onDestroy() {
    view = null;
  }

  public final void loadUserInfo(JSONObject json) {
    // A null or empty map changes nothing. Each key is a user id whose object supplies the name
    // and avatar, replacing any earlier Entry for that id.
    if(json != null && json.length() > 0) {
      Iterator<String> iterator = json.keys();
      while(iterator.hasNext()) {
        String author = iterator.next();
        JSONObject u = json.optJSONObject(author);
        String name = u.optString(StringDecoder.b(new byte[]{}), StringDecoder.b(new byte[]{}));
        String picUrl = u.optString(StringDecoder.b(new byte[]{}));
        Entry entry = new Entry(name, picUrl);
        entries.put(author, entry);
      }
    }
  }

  /**
   * Linear scan that returns the first comment whose id matches case-insensitively, or null when
   * none does.
   */
  public RBRecordComment findComment(String addr) {
    Optional<RBRecordComment> r = LazyStream.of(comments)
      .filter(c -> c.id.equalsIgnoreCase(addr))
      .findFirst();
    RBRecordComment comment = r.isPresent() ? r.get() : null;
    return comment;
  }

  public final void addComments(JSONArray array) {
    App app = App.getInstance();
    // A null or empty array adds nothing.
    if(array != null && array.length() > 0) {
      if(comments.size() > 0) {
        RBRecordComment firstComment = comments.get(0);
        RBRecordComment lastComment = comments.get(comments.size() - 1);
        ArrayList<RBRecordComment> newComments= new ArrayList<>();
        for(int i = 0; i < array.length(); i++) {
          JSONObject json = array.optJSONObject(i);
          RBRecordComment comment = new RBRecordComment(app, json, canHide);
          newComments.add(comment);
        }
        RBRecordComment newFirstComment = newComments.get(0);
        RBRecordComment newLastComment = newComments.get(newComments.size() - 1);
        // The batch goes in front when all of it rates below the current first comment, or at the
        // end when all of it rates above the current last one. Example: with current ratings 10 to
        // 20, a batch of 3 to 5 is prepended and a batch of 25 to 30 is appended. A batch of 15 to
        // 30 overlaps and is dropped. If each batch rises in rating, the list stays ordered.
        if(firstComment.rating > newLastComment.rating) {
          comments.addAll(0, newComments);
        } else if(lastComment.rating < newFirstComment.rating) {
          comments.addAll(newComments);
        }
      } else {
        for(int i = 0; i < array.length(); i++) {
          JSONObject json = array.optJSONObject(i);
          RBRecordComment comment = new RBRecordComment(app, json, canHide);
          comments.add(comment);
        }
      }
    }
  }
  
  public void hideComment(final RBRecordComment bean) {
    App app = App.getInstance();
    view.showLoading();
    // The comment's id goes to the server, and the reply is applied to the local copy found by the
    // same id.
    HashMap<String, Object> params = RequestParams.buildAppParams(app, rbApp, page.pId, page.wId, pageKey, bean.id);
    HttpRequests.getAsyncParsed(app, ActionCodes.COMMENT_API, params, new ApiCallbacks.ResultCallback2() {
      @Override
      public void onSuccess(Object object) {
        if (view == null) return;
        view.hideLoading();
        // A reply that is not a JSON object is treated as a failure.
        if(!(object instanceof JSONObject)) {
          onFailure(new Exception(StringDecoder.b(new byte[]{})));
          return;
        }
        JSONObject json = (JSONObject) object;
        try {
          if(json.has("error")) {
            String error = json.optString(StringDecoder.b(new byte[]{}));
            handleError(error);
            return;
          }
          updateComment(bean.id, json);
          view.showComments(comments, entries);
        } catch (Exception e) {
          onFailure(e);
        }
      }

      @Override
      public void onFailure(Exception e) {
        if (view == null) return;
        view.hideLoading();
        e.printStackTrace();
        handleError(StringDecoder.b(new byte[]{}));
      }
    });
  }

  public void restoreComment(final RBRecordComment bean) {
    App app = App.getInstance();
    view.showLoading();
    // On success the comment is unhidden locally without reading any further fields of the reply.
    HashMap<String, Object> params = RequestParams.buildAppFourParams(app, rbApp, page.pId, page.wId, pageKey, bean.id);
    HttpRequests.getAsyncParsed(app, ActionCodes.COMMENT_API, params, new ApiCallbacks.ResultCallback2() {
      @Override
      public void onSuccess(Object object) {
        if (view == null) return;
        view.hideLoading();
        if(!(object instanceof JSONObject)) {
          onFailure(new Exception(StringDecoder.b(new byte[]{})));
          return;
        }
        JSONObject json = (JSONObject) object;
        try {
          if(json.has("error")) {
            String error = json.optString(StringDecoder.b(new byte[]{}));
            handleError(error);
            return;
          }
          restoreCommentLocally(bean.id);
          view.showComments(comments, entries);
        } catch (Exception e) {
          onFailure(e);
        }
      }

      @Override
      public void onFailure(Exception e) {
        if (view == null) return;
        view.hideLoading();
        e.printStackTrace();
        handleError(StringDecoder.b(new byte[]{}));
      }
    });
  }

  /**
   * A comment that is no longer in the list is ignored.
   */
  public void updateComment(String commentAddr, JSONObject json) {
    RBRecordComment comment = findComment(commentAddr);
    if(comment == null) return;
    JSONObject ru = json.optJSONObject(StringDecoder.b(new byte[]{}));
    JSONObject hu = json.optJSONObject(StringDecoder.b(new byte[]{}));
    String r = ru.optString(StringDecoder.b(new byte[]{}));
    String cu = ru.optString(StringDecoder.b(new byte[]{}));
    String h = StringDecoder.b(new byte[]{});
    String hSecret = StringDecoder.b(new byte[]{});
    // Without the second nested object, h and hSecret keep their defaults.
    if(hu != null) {
      h = hu.optString(StringDecoder.b(new byte[]{}));
      hSecret = hu.optString(StringDecoder.b(new byte[]{}));
    }
    // hAt is 0.0 when the reply lacks that field.
    double hAt = json.optDouble(StringDecoder.b(new byte[]{}), 0.0);
    comment.hide(r, hAt);

    // Unlike loadUserInfo, these entries are added only for unknown ids and never replace existing
    // names.
    if(!entries.containsKey(r)) {
      Entry entry = new Entry(cu, StringDecoder.b(new byte[]{}));
      entries.put(r, entry);
    }

    // The h entry is added only when h is non-empty.
    if(!h.isEmpty() && !entries.containsKey(h)) {
      Entry entry = new Entry(hSecret, StringDecoder.b(new byte[]{}));
      entries.put(h, entry);
    }
  }

  public void restoreCommentLocally(String commentAddr) {
    RBRecordComment comment = findComment(commentAddr);
    if(comment == null) return;
    comment.unhide();
  }

  public final void handleError(String error) {
    // "comment_already_hidden" and "comment_already_restored" show a toast and reload to resync
    // the list; that reload is skipped if a fetch is already running. Unknown codes get the
    // generic message.
    if(error.equals("unknown_error")) {
      view.showErrorMessage(com.rentavel.dragonce.App.getInstance().getResourceString(R.string.rb_record_comment_general_error_message));
    } else if(error.equals("permission_denied")) {
      view.showPermissionDenied();
    } else if(error.equals("record_not_exist")) {
      view.showRecordNotExist();
    } else if(error.equals("comment_not_exist")) {
      view.showErrorMessage(com.rentavel.dragonce.App.getInstance().getResourceString(R.string.rb_record_comment_general_error_message));
    } else if(error.equals("comment_already_hidden")) {
      App app = com.rentavel.dragonce.App.getInstance();
      Toast.makeText(app, R.string.rb_record_comment_record_comment_already_hidden_message, Toast.LENGTH_LONG).show();
      loadComments();
    } else if(error.equals("comment_already_restored")) {
      App app = com.rentavel.dragonce.App.getInstance();
      Toast.makeText(app, R.string.rb_record_comment_record_comment_already_restore_message, Toast.LENGTH_LONG).show();
      loadComments();
    } else {
      view.showErrorMessage(com.rentavel.dragonce.App.getInstance().getResourceString(R.string.rb_record_comment_general_error_message));
    }
  }

}
