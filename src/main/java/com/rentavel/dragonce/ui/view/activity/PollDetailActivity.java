/*
 * Shows one poll loaded from the server and lets the user tick options and vote. Users with the
 * rights can also refresh, remind, close the poll or release its result from the toolbar menu.
 * onCreate reads the poll ids and permission flags from the launching intent, binds the views,
 * then calls InitializeMembers and RequestPollDetail. A successful load merges the JSON into the
 * shared Poll, saves it through PollDao, and redraws through PollDetailView, PollOptionView and
 * ChangeToolbarToMain. Each server action ends the activity with its own result code (-1, 2, 3, 4
 * or 5); backing out and error dialogs return 0.
 */
package com.rentavel.dragonce.ui.view.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.Poll;
import com.rentavel.dragonce.data.model.PollOption;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.AppDialog;
import unnamed.DateFormatter;
import unnamed.ErrorHandler;
import unnamed.HttpRequests;
import unnamed.PollDao;
import unnamed.PollOptionAdapter;
import unnamed.RequestParams;
import unnamed.RequestTask;
import unnamed.ApiCallbacks;
import unnamed.StringDecoder;

/**
 * Implements PollOptionAdapter.OnChangeListener because PollOptionView passes this activity to the
 * adapter as its listener, so ticking an option calls onChange here.
 */
public class PollDetailActivity
    extends BaseActivity
    implements PollOptionAdapter.OnChangeListener {
  /**
   * Fetched once in onCreate and used by the load callback to find an already stored copy of the
   * poll before saving the fresh data.
   */
  public PollDao pollCache;

  /**
   * Handle of the latest detail load; RequestPollDetail starts a new request only when this is
   * null or finished, so repeated refresh taps never run two loads at once.
   */
  public RequestTask refreshRequest;

  public Credential credential;
  public Toolbar toolbar;
  public View mainLayout;
  public RelativeLayout poll_detail_page_view;
  public TextView question;
  public TextView status;
  public TextView max_selection;
  public TextView last_vote_time;
  public TextView vote;
  public TextView info_status;
  public TextView info_max_content;
  public TextView info_start_content;
  public TextView info_end_content;
  public TextView info_initiator_content;
  public RecyclerView recycler_view;
  public LinearLayout page_info_layout;
  public LinearLayout page_info_end_time_layout;

  public String pollBlockId;
  public String pollFid;
  public String pollUserId;
  public Poll poll;
  public String status_content;

  /**
   * Set by onChange when the user toggles an option on an open poll. The vote button only acts
   * while this is true, and backing out shows a discard prompt while it is true. Each successful
   * load sets it back to false.
   */
  public boolean poll_changed;
  /**
   * Copied from the second checkbox when the close dialog is confirmed; closePoll's success
   * handler reads it to choose result code 4 or 3.
   */
  public boolean releaseResult;
  /**
   * Intent flag; it makes results visible in PollDetailView and, with poll.my, decides whether the
   * overflow item is shown.
   */
  public boolean releaseResultRight;
  /**
   * Computed in PollDetailView and handed to the option adapter; true when the result is released,
   * the intent grants the right, or poll.my is 1.
   */
  public boolean resultVisible;
  public boolean canReleaseResult;
  /**
   * The adapter is built on this list, which is refilled in place from poll.getOptions on each
   * load; its selected flags are read when voting.
   */
  public ArrayList<PollOption> options_list;
  /**
   * Option ids sent by DoVote; the vote click handler rebuilds this list just before calling
   * DoVote.
   */
  public ArrayList<String> selectOption_list;
  /**
   * Holds TOOLBAR_STATUS_MAIN or TOOLBAR_STATUS_INFO and picks both the visible panel and the menu
   * items.
   */
  public int toolbarFlag;
  public PollOptionAdapter updatedAdapter;

  private final int TOOLBAR_STATUS_MAIN = -300;
  private final int TOOLBAR_STATUS_INFO = -301;
  /**
   * These result codes equal Activity.RESULT_OK (-1) and Activity.RESULT_CANCELED (0).
   */
  private final int ACTIVITY_RETURN_ID_REMIND = -1;
  private final int ACTIVITY_RETURN_ID_NO_REFRESH = 0;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    App.getInstance().getSession().trackScreen(R.string.ga_screen_pollingPage);
    setContentView(R.layout.activity_poll_detail);

    toolbar = super.setupToolbar(R.id.poll_toolbar, 0);

    // Goes through the overridden setTitle, which writes to the toolbar, so the toolbar must be
    // set up on the line above first.
    setTitle(StringDecoder.decode(new byte[] {}));
    credential = App.getInstance().loadCredential();

    // Without extras there are no poll ids to load, so the activity closes at once, and the return
    // stops the rest of setup from running.
    Bundle bundle = this.getIntent().getExtras();
    if( bundle == null ) {
      finish();
      return;
    }
    // Each string extra is read with a default, so a missing key gives that default rather than
    // null.
    pollFid = bundle.getString(StringDecoder.decode(new byte[] {}),StringDecoder.decode(new byte[] {}));
    pollUserId = bundle.getString(StringDecoder.decode(new byte[] {}),StringDecoder.decode(new byte[] {}));
    pollBlockId = bundle.getString(StringDecoder.decode(new byte[] {}),StringDecoder.decode(new byte[] {}));
    // Both permission flags default to false. With no intent values the overflow item depends only
    // on poll.my, and results show only when released or owned.
    releaseResultRight = bundle.getBoolean(StringDecoder.decode(new byte[] {}),false);
    canReleaseResult = bundle.getBoolean(StringDecoder.decode(new byte[] {}),false);

    if( pollCache == null ) {
      pollCache = PollDao.getInstance(PollDetailActivity.this);
    }

    //
    mainLayout = (LinearLayout)findViewById(R.id.poll_detail_root_view);
    // The root stays hidden until the first successful load. onCreateOptionsMenu checks this
    // visibility before it reads any poll fields.
    mainLayout.setVisibility(View.INVISIBLE);
    //
    poll_detail_page_view = (RelativeLayout)findViewById(R.id.poll_detail_page_view);
    //
    question = (TextView)mainLayout.findViewById(R.id.poll_detail_question);
    status = (TextView)mainLayout.findViewById(R.id.poll_detail_status);
    max_selection = (TextView)mainLayout.findViewById(R.id.poll_detail_max_selection);
    last_vote_time = (TextView)mainLayout.findViewById(R.id.poll_detail_last_vote_time);

    recycler_view = (RecyclerView)mainLayout.findViewById(R.id.poll_detail_recycler_view);

    vote = (TextView)mainLayout.findViewById(R.id.poll_detail_vote);
    vote.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Pop-up Notify when exceed vote authority.
        if( poll_changed ) {
          // The list is cleared and rebuilt from options_list on every tap, so an option unticked
          // since an earlier tap is not sent.
          selectOption_list.clear();
          for (PollOption option : options_list) {
            if (option.selected) {
              selectOption_list.add(option.optionId);
            }
          }

          AppDialog.Builder voteAlert = new AppDialog.Builder(PollDetailActivity.this);
          // Example: with poll.no_of_choice 2 and three options ticked, the size is 3, which is
          // over 2, so the over-limit dialog shows and no request is sent. Zero ticks gets the
          // empty-selection dialog instead.
          if (selectOption_list.size() == 0) {
            voteAlert.setTitle(R.string.poll_detail_empty_selection_title);
            voteAlert.setMessage(R.string.poll_detail_empty_selection_content);
            voteAlert.setPositiveButton(App.getInstance().getResourceString(R.string.general_btn_ok).toUpperCase(), null);
            voteAlert.show();
          } else {
            if (selectOption_list.size() > poll.no_of_choice) {
              voteAlert.setTitle(R.string.poll_detail_exceed_max_title);
              voteAlert.setMessage(App.getInstance().getFormattedString(R.string.poll_detail_exceed_max_content, poll.no_of_choice));
              voteAlert.setPositiveButton(App.getInstance().getResourceString(R.string.general_btn_ok).toUpperCase(), null);
              voteAlert.show();
            } else {
              DoVote();
            }
          }
        }
      }
    });

    // PageInfo
    page_info_layout = (LinearLayout)mainLayout.findViewById(R.id.poll_detail_page_info);
    // Left-fixed Textview
    info_status = (TextView)mainLayout.findViewById(R.id.poll_detail_info_status_content);
    info_max_content = (TextView)mainLayout.findViewById(R.id.poll_detail_info_max_content);
    info_initiator_content = (TextView)mainLayout.findViewById(R.id.poll_detail_info_initiator_content);
    info_start_content = (TextView)mainLayout.findViewById(R.id.poll_detail_info_start_content);
    // Closetime
    info_end_content = (TextView)mainLayout.findViewById(R.id.poll_detail_info_end_content);
    page_info_end_time_layout = (LinearLayout)mainLayout.findViewById(R.id.poll_detail_info_end);

    // Initialize members, then load data.
    InitializeMembers();
    // The request callbacks write into poll and options_list, which InitializeMembers creates, so
    // it must run before this call.
    RequestPollDetail();
  }

  @Override
  public void onBackPressed() {

    // Back first leaves the info panel, and only a second back can leave the activity.
    if( toolbarFlag == TOOLBAR_STATUS_INFO ) {
      ChangeToolbarToMain(TOOLBAR_STATUS_MAIN);
    } else {
      // Check poll_changed
      if( poll_changed ) {
        AppDialog.Builder voteAlert = new AppDialog.Builder(this);
        voteAlert.setTitle(R.string.poll_detail_option_change_title);
        voteAlert.setMessage(R.string.poll_detail_option_change_content);
        voteAlert.setPositiveButton(App.getInstance().getResourceString(R.string.general_btn_ok).toUpperCase(), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            // Clearing the flag before calling onBackPressed again makes that call take the plain
            // exit path instead of showing this dialog again.
            poll_changed = false;
            PollDetailActivity.this.onBackPressed();
          }
        });
        voteAlert.setNegativeButton(App.getInstance().getResourceString(R.string.general_btn_cancel).toUpperCase(), null);
        voteAlert.show();
      } else {
        // Result 0 tells the caller nothing changed.
        setResult(ACTIVITY_RETURN_ID_NO_REFRESH);
        super.onBackPressed();
      }
    }
  }

  @Override
  public void onChange() {
    // The adapter calls this when an option is toggled. Only an open poll (cd 0) marks a change
    // and undims the vote button; on other polls toggles are ignored.
    if( poll.cd == 0 ) {
      poll_changed = true;
      TurnOnVoteView();
    }
  }
  // =====main layout items onClick=====//
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // To avoid null pointer
    if( mainLayout.getVisibility() == View.VISIBLE ) {
      // Before the first load the menu stays empty. The load success calls invalidateOptionsMenu
      // so this method runs again with data.
      getMenuInflater().inflate(R.menu.menu_poll_detail, menu);
      menu.findItem(R.id.menu_item_refresh).setVisible(true);
      // An open poll offers refresh, remind and close; any other cd value leaves only
      // release-result.
      if( poll.cd == 0 ) {
        menu.findItem(R.id.menu_item_refresh).setVisible(true);
        menu.findItem(R.id.menu_item_remind).setVisible(true);
        menu.findItem(R.id.menu_item_close_poll).setVisible(true);
        menu.findItem(R.id.menu_item_release_result).setVisible(false);
      } else {
        menu.findItem(R.id.menu_item_refresh).setVisible(false);
        menu.findItem(R.id.menu_item_remind).setVisible(false);
        menu.findItem(R.id.menu_item_close_poll).setVisible(false);
        menu.findItem(R.id.menu_item_release_result).setVisible(true);
      }

      // The info item and overflow are shown only on the main panel. On it, the overflow needs the
      // release right from the intent or poll.my equal to 1.
      switch( toolbarFlag ) {
        case TOOLBAR_STATUS_MAIN:
          menu.findItem(R.id.menu_item_info).setVisible(true);
          menu.findItem(R.id.actionbar_more).setVisible(releaseResultRight || poll.my == 1);
          break;
        case TOOLBAR_STATUS_INFO:
          menu.findItem(R.id.menu_item_info).setVisible(false);
          menu.findItem(R.id.actionbar_more).setVisible(false);
          break;
      }
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // One builder is made for every selection, but only the dialog cases below use it.
    final AppDialog.Builder voteAlert = new AppDialog.Builder(this);

    switch( item.getItemId() ) {
      case R.id.menu_item_refresh:
        RequestPollDetail();
        break;
      case R.id.menu_item_remind:
      // Remind and close share one checkbox dialog layout; the inner switch fills its texts and
      // chooses the OK handler.
      case R.id.menu_item_close_poll:
        // Pop-up the dialog
        View checkBoxView = getLayoutInflater().inflate(R.layout.dialog_poll_detail_checkbox_general, null);
        final CheckBox generalCheckBox = (CheckBox)checkBoxView.findViewById(R.id.poll_dialog_checkbox);
        final CheckBox secondCheckBox = (CheckBox)checkBoxView.findViewById(R.id.poll_dialog_checkbox_two);
        final TextView checkBoxContent = (TextView)checkBoxView.findViewById(R.id.poll_dialog_message);

        DialogInterface.OnClickListener clickOK = null;
        switch (item.getItemId()) {
          case R.id.menu_item_close_poll:
            clickOK = new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                // Saved here because closePoll's asynchronous success handler needs it later to
                // choose its result code.
                releaseResult = secondCheckBox.isChecked();
                // Each checkbox state picks one of two decoded strings, which go to closePoll as
                // notifyStr and releaseStr.
                String notify = (generalCheckBox.isChecked()) ?
                    StringDecoder.decode(new byte[]{}) :
                    StringDecoder.decode(new byte[]{});
                String release = (secondCheckBox.isChecked()) ?
                    StringDecoder.decode(new byte[] {-48,18,-82,-120,2,-111,-5,-101,-89,-50,-11,36,101,-35,-100,-121}) :
                    StringDecoder.decode(new byte[] {-20,-53,25,-67,-24,56,-93,-33,-85,64,-47,-37,63,-27,57,114});
                closePoll(notify , release);
              }
            };
            checkBoxContent.setText(R.string.poll_detail_close_content);
            generalCheckBox.setText(R.string.poll_detail_notify_users_title);
            // The release checkbox depends on the notify checkbox. Unticking notify makes release
            // unclickable, dims it to half alpha and unticks it, so release can be sent only along
            // with notify.
            generalCheckBox.setOnCheckedChangeListener((compoundButton, b) -> {
              secondCheckBox.setClickable(b);
              secondCheckBox.setAlpha(generalCheckBox.isChecked()?1f:.5f);
              if(!b)secondCheckBox.setChecked(false);
            });
            secondCheckBox.setVisibility(View.VISIBLE);
            secondCheckBox.setText(R.string.poll_detail_close_item);
            // Release starts out unclickable, and only the notify listener above makes it
            // clickable again.
            secondCheckBox.setAlpha(generalCheckBox.isChecked()?1f:.5f);
            secondCheckBox.setClickable(false);
            voteAlert.setTitle(R.string.poll_detail_close_title);
            break;
          case R.id.menu_item_remind:
            clickOK = new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                // Check the generalCheckBox has been clicked
                if( generalCheckBox.isChecked() ) {
                  remindAll();
                } else {
                  remind();
                }
              }
            };
            checkBoxContent.setText(R.string.poll_detail_remind_content);
            // Remind uses only the first checkbox, which chooses between remindAll and remind.
            secondCheckBox.setVisibility(View.GONE);
            generalCheckBox.setText(R.string.poll_detail_remind_item);
            voteAlert.setTitle(R.string.poll_detail_remind_title);
            break;
        }

        voteAlert.setView(checkBoxView);
        voteAlert.setPositiveButton(App.getInstance().getResourceString(R.string.general_btn_ok).toUpperCase(), clickOK);
        voteAlert.setNegativeButton(App.getInstance().getResourceString(R.string.general_btn_cancel).toUpperCase(), null);
        voteAlert.show();

        break;
      case R.id.menu_item_release_result:
        // AlertDialog; Release PollDetail's result to public.
        voteAlert.setTitle(R.string.poll_detail_release_title);
        voteAlert.setMessage(R.string.poll_detail_release_content);
        voteAlert.setPositiveButton(App.getInstance().getResourceString(R.string.general_btn_ok).toUpperCase(), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            release();
          }
        });
        voteAlert.setNegativeButton(App.getInstance().getResourceString(R.string.general_btn_cancel).toUpperCase(), null);
        voteAlert.show();
        break;
      case R.id.menu_item_info:
        // Changes only the toolbar state and the panels; back or the refresh flow returns to the
        // main panel.
        ChangeToolbarToMain(TOOLBAR_STATUS_INFO);
        break;
      case android.R.id.home:
        // Up goes through onBackPressed, so it gets the same info-panel and unsent-change handling
        // as the back key.
        onBackPressed();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
    return true;
  }
  // =====main layout items onClick=====//
  // =====Class Helper=====//
  // Initialize Processing
  public final void InitializeMembers(){
    // The Poll starts from the credential and intent ids only; its other fields are filled later
    // by updateFromJson.
    poll = new Poll(credential, pollUserId, pollFid);
    poll_changed = false;
    releaseResult = false;
    selectOption_list = new ArrayList<String>();
    options_list = new ArrayList<PollOption>();
    toolbarFlag = TOOLBAR_STATUS_MAIN;

    // A zero-item placeholder adapter, so the list has an adapter before data arrives;
    // PollOptionView replaces it after each load.
    recycler_view.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p1, int p2) {
        return null;
      }

      @Override
      public void onBindViewHolder(RecyclerView.ViewHolder p1, int p2) {
      }

      @Override
      public int getItemCount() {
        return 0;
      }
    });
    recycler_view.setLayoutManager(new LinearLayoutManager(this));
  }
  // Show-up the view dynamically.
  public final void TurnOnVoteView(){
    // The button is never disabled, only dimmed to half alpha; the click handler itself ignores
    // taps while poll_changed is false.
    if( poll_changed ) {
      vote.setAlpha(1f);
    } else {
      vote.setAlpha(.5f);
    }
  }
  // Poll
  public final void PollDetailView(){
    resultVisible = poll.released == 1 || releaseResultRight || poll.my == 1;

    // Clearing and refilling keeps the same list object, which PollOptionView hands to the new
    // adapter.
    options_list.clear();
    options_list.addAll(poll.getOptions());

    question.setText(poll.question);
    // cd 0 shows the open text, and any other value shows the closed text; the info page reuses
    // status_content.
    status_content = (poll.cd == 0) ?
        App.getInstance().getResourceString(R.string.poll_detail_status_open) :
        App.getInstance().getResourceString(R.string.poll_detail_status_close);
    status.setText(App.getInstance().getResourceString(R.string.poll_detail_status) + StringDecoder.decode(new byte[]{}) + status_content);
    max_selection.setText(App.getInstance().getResourceString(R.string.poll_detail_max_selection) +
                          StringDecoder.decode(new byte[]{}) + String.valueOf(poll.no_of_choice));

    // A last vote time of 0 is shown as "no last vote" rather than as a formatted date.
    if(poll.last_poll_time_sec == 0){
      last_vote_time.setText(R.string.poll_detail_no_last_vote);
    } else {
      last_vote_time.setText(App.getInstance().getResourceString(R.string.poll_detail_last_vote_time) +
                             StringDecoder.decode(new byte[]{}) + DateFormatter.formatDate(poll.last_poll_time_sec, false) +
                             StringDecoder.decode(new byte[]{}) + DateFormatter.formatTime(this, poll.last_poll_time_sec));
    }

    TurnOnVoteView();

    // Poll-main-layout-info-page
    info_status.setText(status_content);
    info_max_content.setText(String.valueOf(poll.no_of_choice));
    info_initiator_content.setText(poll.creator_name);
    info_start_content.setText(DateFormatter.formatDate(poll.creation_time_sec, false) +
                               StringDecoder.decode(new byte[]{}) +
                               DateFormatter.formatTime(this, poll.creation_time_sec));
    // The end-time row is shown only when cd is exactly 1, using closed_time_sec.
    if( poll.cd == 1 ) {
      page_info_end_time_layout.setVisibility(View.VISIBLE);
      info_end_content.setText(DateFormatter.formatDate(poll.closed_time_sec, false) +
                               StringDecoder.decode(new byte[]{}) +
                               DateFormatter.formatTime(this, poll.closed_time_sec));
    } else {
      page_info_end_time_layout.setVisibility(View.GONE);
    }
  }
  // Change the toolbar View(Toolbar/RelativeLayoutPageInfo)
  public final void ChangeToolbarToMain(int statue){
    // invalidateOptionsMenu makes onCreateOptionsMenu rebuild the items for the newly selected
    // panel.
    toolbarFlag = statue;
    invalidateOptionsMenu();
    // Toolbar
    switch(toolbarFlag){
      case TOOLBAR_STATUS_MAIN:
        toolbar.setTitle(StringDecoder.decode(new byte[]{}));
        break;
      case TOOLBAR_STATUS_INFO:
        toolbar.setTitle(App.getInstance().getResourceString(R.string.activity_poll_info));
        break;
    }

    // MainLayout.
    switch( toolbarFlag ) {
      case TOOLBAR_STATUS_MAIN:
        // The vote button shows on the main panel only while the poll is open (cd 0).
        if( poll.cd == 0 ) {
          vote.setVisibility(View.VISIBLE);
        } else {
          vote.setVisibility(View.GONE);
        }
        page_info_layout.setVisibility(View.GONE);
        poll_detail_page_view.setVisibility(View.VISIBLE);
        break;
      case TOOLBAR_STATUS_INFO:
        page_info_layout.setVisibility(View.VISIBLE);
        poll_detail_page_view.setVisibility(View.GONE);
        break;
    }
    // Also shows the root, so this call first reveals the page after a load.
    mainLayout.setVisibility(View.VISIBLE);
  }
  // Close poll_detail activity and show alertDialog
  public void showPageError(String title, String content){
    // Used when remind, close or release fail and ErrorHandler does not handle the error. OK
    // closes the activity with result 0, so these failures leave the page.
    AppDialog.Builder closeDialog = new AppDialog.Builder(this);
    closeDialog.setTitle(title);
    closeDialog.setMessage(content);
    closeDialog.setPositiveButton(App.getInstance().getResourceString(R.string.general_btn_ok).toUpperCase(),
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                      setResult(ACTIVITY_RETURN_ID_NO_REFRESH);
                      finish();
                    }
                  });
    closeDialog.show();
  }
  public final void DoVote(){
    // Sends selectOption_list as the vote click handler built it. On failure ErrorHandler gets the
    // first chance; if it returns false a general error shows and the activity stays open for
    // another try. On success the result is 2 and the activity finishes.
    HttpRequests.getAsyncOnCurrentLooper(this,
                   ApiUrls.POLL,
                   RequestParams.listTypedParams(this, pollFid, pollUserId, selectOption_list),
                   new ApiCallbacks.ResultCallback2() {
                     @Override
                     public void onFailure(Exception e) {
                       if( !ErrorHandler.handle(PollDetailActivity.this,
                                                         e,
                                                         pollBlockId) ) {
                         AppDialog.showGeneralError(PollDetailActivity.this,null,null);
                       }
                     }

                     @Override
                     public void onSuccess(Object object) {
                       Toast.makeText(PollDetailActivity.this,
                                      App.getInstance().getResourceString(R.string.crinnner_vote_success),
                                      Toast.LENGTH_SHORT).show();
                       PollDetailActivity.this.setResult(2);
                       PollDetailActivity.this.finish();
                     }
                   });
  }
  public final void remind(){
    // Success returns ACTIVITY_RETURN_ID_REMIND to the caller.
    HttpRequests.getAsyncOnCurrentLooper(this,
                   ApiUrls.POLL,
                   RequestParams.pairParams(this, pollFid, pollUserId),
                   new ApiCallbacks.ResultCallback2(){

            @Override
            public void onFailure(Exception e) {
              if( !ErrorHandler.handle(PollDetailActivity.this,
                                                e,
                                                pollBlockId) ) {
                showPageError(App.getInstance().getResourceString(R.string.poll_detail_remind_title),
                              App.getInstance().getResourceString(R.string.poll_detail_remind_failed));
              }
            }

            @Override
            public void onSuccess(Object object) {
              PollDetailActivity.this.setResult(ACTIVITY_RETURN_ID_REMIND);
              PollDetailActivity.this.finish();
            }
          });
  }
  public final void remindAll(){
    // Builds the same pairParams request as remind and also finishes with -1, the same value as
    // ACTIVITY_RETURN_ID_REMIND.
    HttpRequests.getAsyncOnCurrentLooper(this,
                   ApiUrls.POLL,
                   RequestParams.pairParams(this, pollFid, pollUserId),
                   new ApiCallbacks.ResultCallback2(){

            @Override
            public void onFailure(Exception e) {
              if( !ErrorHandler.handle(PollDetailActivity.this,
                                                e,
                                                pollBlockId) ) {
                showPageError(App.getInstance().getResourceString(R.string.poll_detail_remind_title),
                              App.getInstance().getResourceString(R.string.poll_detail_remind_failed));
              }
            }

            @Override
            public void onSuccess(Object object) {
              setResult(-1);
              PollDetailActivity.this.finish();
            }
          });
  }
  public final void closePoll(String notifyStr, String releaseStr){
    // Process closePoll
    HttpRequests.getAsyncOnCurrentLooper(this,
                   ApiUrls.POLL,
                   RequestParams.fourStringParams(this, pollFid, pollUserId, notifyStr, releaseStr),
                   new ApiCallbacks.ResultCallback2(){
            @Override
            public void onFailure(Exception e) {
              if (!ErrorHandler.handle(PollDetailActivity.this, e, pollBlockId)) {
                showPageError(App.getInstance().getResourceString(R.string.poll_detail_close_title),
                              App.getInstance().getResourceString(R.string.poll_detail_close_failed));
              }
            }
            @Override
            public void onSuccess(Object object) {
              if( releaseResult ) {
                setResult(4);
                Toast.makeText(PollDetailActivity.this,
                               App.getInstance()
                                   .getResourceString(R.string.poll_detail_close_n_release_successful), 0)
                     .show();
              } else {
                setResult(3);
                Toast.makeText(PollDetailActivity.this,
                               App.getInstance().getResourceString(R.string.poll_detail_close_successful), 0).show();
              }
              PollDetailActivity.this.finish();
            }
          });
  }
  public final void release(){
    // Success finishes with result 5; a failure not handled by ErrorHandler goes through
    // showPageError.
    HttpRequests.getAsyncOnCurrentLooper(this,
                   ApiUrls.POLL,
                   RequestParams.buildTwoValueParams(this, pollFid, pollUserId),
                   new ApiCallbacks.ResultCallback2(){
            @Override
            public void onFailure(Exception e) {
              if( !ErrorHandler.handle(PollDetailActivity.this,
                                                e,
                                                pollBlockId) ){
                showPageError(App.getInstance().getResourceString(R.string.poll_detail_release_title),
                              App.getInstance().getResourceString(R.string.poll_detail_release_failed));
              }
            }
            @Override
            public void onSuccess(Object object) {
              setResult(5);
              Toast.makeText(PollDetailActivity.this,
                             App.getInstance().getResourceString(R.string.poll_detail_release_successful),
                             Toast.LENGTH_SHORT)
                   .show();
              PollDetailActivity.this.finish();
            }
          });
  }
  // Loads the poll detail unless a request is still running.
  public final void RequestPollDetail(){
    if( refreshRequest == null || refreshRequest.isFinished() ) {
      // startOrDefer is paired with resetState, which both callbacks call first, whatever the
      // outcome.
      startOrDefer();
      refreshRequest = HttpRequests.getAsyncOnCurrentLooper(this, ApiUrls.POLL,
                                      RequestParams.keyValueParams(this, pollFid, pollUserId),
                                      new ApiCallbacks.ResultCallback2() {
                                        @Override
                                        public void onFailure(Exception e) {
                                          // Error
                                          PollDetailActivity.this.resetState();
                                          // A failed load leaves nothing to show, so the general
                                          // error's two buttons both close the activity with
                                          // result 0.
                                          if (!ErrorHandler.handle(PollDetailActivity.this, e, pollBlockId)) {
                                            DialogInterface.OnClickListener clickOK = new DialogInterface.OnClickListener() {
                                              @Override
                                              public void onClick(DialogInterface dialogInterface, int i) {
                                                setResult(ACTIVITY_RETURN_ID_NO_REFRESH);
                                                finish();
                                              }
                                            };
                                            // A general dialog
                                            AppDialog.showGeneralError(PollDetailActivity.this, clickOK, clickOK);

                                          }
                                        }

                                        @Override
                                        public void onSuccess(Object object) {
                                          // Insert/Update the data.
                                          PollDetailActivity.this.resetState();
                                          JSONObject detailRespondResult = (JSONObject) object;
                                          poll.updateFromJson(detailRespondResult);

                                          try {
                                            // The stored copy is matched by sub, uid, cid and
                                            // poid, and its id is carried over before saving. A
                                            // SQLException is only printed, and the screen still
                                            // refreshes from the fresh data.
                                            Poll pollCacheTmp = pollCache
                                                .findPoll(poll.sub, poll.uid, poll.cid, poll.poid);
                                            if (pollCacheTmp != null) {
                                              poll.id = pollCacheTmp.id;
                                            }
                                            pollCache.save(poll); // Insert or update.
                                          } catch (SQLException e) {
                                            e.printStackTrace();
                                          }

                                          // refresh them
                                          poll_changed = false;
                                          // The order matters: PollDetailView fills options_list
                                          // and resultVisible before PollOptionView builds the
                                          // adapter from them, and ChangeToolbarToMain then shows
                                          // the main panel.
                                          PollDetailView();
                                          PollOptionView();
                                          ChangeToolbarToMain(TOOLBAR_STATUS_MAIN);
                                          mainLayout.setVisibility(View.VISIBLE);
                                          PollDetailActivity.this.invalidateOptionsMenu();
                                        }
                                      });
    }

  }
  // Rebuilds the option list adapter from the current data.
  public final void PollOptionView(){
    // A new adapter is built on every load from the current list, flags and poll, with this
    // activity as both context and change listener.
    PollOptionAdapter pollOptionAdapter = new PollOptionAdapter(options_list, this, 101, this, poll, resultVisible, canReleaseResult);
    updatedAdapter = pollOptionAdapter;
    recycler_view.setAdapter(pollOptionAdapter);
    recycler_view.setLayoutManager(new LinearLayoutManager(this));
  }

  @Override
  public void setTitle(CharSequence title) {
    // Writes to the custom toolbar, so a call before the toolbar is set up would throw a
    // NullPointerException.
    toolbar.setTitle(title);
  }
  // =====Class Helper=====//
}
