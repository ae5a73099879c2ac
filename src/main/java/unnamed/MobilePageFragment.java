/*
 * Builds page screens for an app. Static factories pick a concrete subclass for a mobile page,
 * pack the app, page, widget and related ids into an argument Bundle, and return the fragment
 * unattached. createFragment chooses the subclass from the widget label when a widget is given,
 * otherwise from the page type, and checks role permissions for read-only tables. On creation,
 * onCreate lays any saved state over those arguments and copies the shared values into public
 * fields that subclasses and setupToolbar read; onResume then swaps the arguments for an empty
 * Bundle.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.rentavel.dragonce.App;
import com.rentavel.dragonce.R;
import com.rentavel.dragonce.data.model.Credential;
import com.rentavel.dragonce.data.model.RBApp;
import com.rentavel.dragonce.data.model.RBJoinTableDrillDown;
import com.rentavel.dragonce.data.model.RBMobilePage;
import com.rentavel.dragonce.data.model.RBMobilePageDisplay;
import com.rentavel.dragonce.data.model.RBTableMeta;
import com.rentavel.dragonce.ui.view.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Subclasses must implement onClose, which the toolbar's back button calls.
 */
public abstract class MobilePageFragment extends BaseFragment {
    /**
     * Loaded from the App singleton in onCreate, not from the arguments.
     */
    public Credential credential;

    /**
     * Filled from the argument Bundle in onCreate; null until then.
     */
    public RBApp app;
    public RBMobilePage mobilePage;

    /**
     * Read in onCreate and shown by setupToolbar, so setupToolbar must run after onCreate to show
     * a title.
     */
    public String title;
    public String subtitle;
    /**
     * Non-null only for pages opened from a form widget.
     */
    public SettingsItem widget;

    public RBMobilePage getMobilePage() {
        return mobilePage;
    }

    public SettingsItem getWidget() {
        return widget;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Builds a DefaultPageFragment for a join-table drill-down; the drill-down object is stored as
     * a Serializable.
     */
    public static MobilePageFragment createJoinDrillDownFragment(final RBApp app, final RBMobilePage mobilePage, final RBJoinTableDrillDown drillDown) {
        Bundle args;

        // The display page is looked up by the page's mpId; when no page matches, the display id
        // stored below is null.
        final RBMobilePageDisplay mp = app.findPageById(mobilePage.mpId);
        final String displayId = mp != null ? mp.pageId : null;

        DefaultPageFragment fragment = new DefaultPageFragment();
        args = new Bundle();
        args.putParcelable(StringDecoder.decode(new byte[]{}), app);
        args.putParcelable(StringDecoder.decode(new byte[]{}), mobilePage);
        args.putString(StringDecoder.decode(new byte[]{}), mobilePage.alias);
        args.putString(StringDecoder.decode(new byte[]{}), displayId);
        args.putSerializable(StringDecoder.decode(new byte[]{}), drillDown);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds a FileUploadFragment for a delegate page opened from a parent widget. Two ids are
     * stored: pageId, found through the delegate's mpId, and the caller's displayId, which is
     * passed through unchanged.
     */
    public static MobilePageFragment createDelegateFragment(final RBApp app,
                                                            final RBMobilePage delegate,
                                                            final SettingsItem parentWidget,
                                                            final String displayId,
                                                            final String recordId,
                                                            final String keyAlias) {

        final RBMobilePageDisplay mp = app.findPageById(delegate.mpId);
        final String pageId = mp != null ? mp.pageId : null;

        FileUploadFragment fragment = new FileUploadFragment();
        Bundle args = new Bundle();
        args.putParcelable(StringDecoder.decode(new byte[]{}), app);
        args.putParcelable(StringDecoder.decode(new byte[]{}), delegate);
        args.putString(StringDecoder.decode(new byte[]{}), delegate.alias);
        args.putString(StringDecoder.decode(new byte[]{}), pageId);
        args.putParcelable(StringDecoder.decode(new byte[]{}), parentWidget);
        // A fixed true flag, also set by createFormFragment, and by createFragment when a
        // drill-down or delegate master is given.
        args.putBoolean(StringDecoder.decode(new byte[]{}), true);

        // The record id is stored only when present, so a new delegate record gets no record key
        // at all rather than a null value.
        if (recordId != null) {
            args.putString(StringDecoder.decode(new byte[]{}), recordId);
        }
        // displayId and keyAlias are stored even when null.
        args.putString(StringDecoder.decode(new byte[]{}), displayId);
        args.putString(StringDecoder.decode(new byte[]{}), keyAlias);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds a DetailFragment. The widget must be non-null because its label is read directly.
     */
    public static MobilePageFragment createDetailFragment(final RBApp app,
                                                          final RBMobilePage mobilePage,
                                                          final SettingsItem widget,
                                                          boolean canEdit) {

        MobilePageFragment fragment;
        Bundle args;
        fragment = new DetailFragment();
        args = new Bundle();
        args.putParcelable(StringDecoder.decode(new byte[]{}), app);
        args.putParcelable(StringDecoder.decode(new byte[]{}), mobilePage);
        args.putString(StringDecoder.decode(new byte[]{}), mobilePage.alias);
        args.putParcelable(StringDecoder.decode(new byte[]{}), widget);
        // The widget label is stored as a separate string as well as inside the widget itself.
        args.putString(StringDecoder.decode(new byte[]{}), widget.getLabel());
        args.putBoolean(StringDecoder.decode(new byte[]{}), canEdit);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds a SubformListFragment for choosing among a widget's records. The customer id is
     * stored only when given.
     */
    public static MobilePageFragment createSelectionFragment(final RBApp app,
                                                             final RBMobilePage mobilePage,
                                                             final SettingsItem widget,
                                                             final String customerId,
                                                             final boolean canEdit) {

        MobilePageFragment fragment = new SubformListFragment();
        Bundle args = new Bundle();
        args.putParcelable(StringDecoder.decode(new byte[]{}), app);
        args.putParcelable(StringDecoder.decode(new byte[]{}), mobilePage);
        args.putString(StringDecoder.decode(new byte[]{}), mobilePage.alias);
        args.putParcelable(StringDecoder.decode(new byte[]{}), widget);
        args.putString(StringDecoder.decode(new byte[]{}), widget.getLabel());
        if (customerId != null) {
            args.putString(StringDecoder.decode(new byte[]{}), customerId);
        }
        args.putBoolean(StringDecoder.decode(new byte[]{}), canEdit);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds an editable FileUploadFragment for a form. Unlike the other factories, it stores no
     * page alias.
     */
    public static MobilePageFragment createFormFragment(final RBApp app,
                                                        final RBMobilePage mobilePage,
                                                        final SettingsItem widget,
                                                        final String recordId) {

        FileUploadFragment fragment = new FileUploadFragment();
        Bundle args = new Bundle();
        args.putParcelable(StringDecoder.decode(new byte[]{}), app);
        args.putParcelable(StringDecoder.decode(new byte[]{}), mobilePage);
        args.putParcelable(StringDecoder.decode(new byte[]{}), widget);
        args.putString(StringDecoder.decode(new byte[]{}), widget.getLabel());
        if (recordId != null) {
            args.putString(StringDecoder.decode(new byte[]{}), recordId);
        }
        args.putBoolean(StringDecoder.decode(new byte[]{}), true);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Main factory. It resolves the page from cached credentials, picks a subclass and fills
     * arguments. It throws when the page is missing, when the widget label or page type is
     * unknown, or when role permissions deny a table.
     */
    public static MobilePageFragment createFragment(final Context context,
                                                    final RBApp app,
                                                    final String pageId,
                                                    final String displayId,
                                                    final SettingsItem widget,
                                                    final String recordId,
                                                    boolean canEdit,
                                                    final String customerId,
                                                    final String drillDown,
                                                    final String delegateUpMaster,
                                                    final String origin,
                                                    final String lpRefId) throws Exception {

        // The page is looked up by the signed-in user's sub, the app's envId and appId, and the
        // requested pageId.
        final RBMobilePage mobilePage = CredentialManager.getInstance(context).getMobilePage(
                App.getInstance().loadCredential().sub,
                app.envId,
                app.appId,
                pageId);
        if (mobilePage == null) {
            throw new Exception(App.getInstance().getResourceString(R.string.rb_error_no_mobile_page));
        }
        MobilePageFragment fragment = null;
        // A widget decides the subclass by its label alone, and the page type is then ignored. Any
        // label other than the four listed throws UnsupportedOperationException.
        if (widget != null) {
            switch (widget.label) {
                case "widgetDropdown":
                case "widgetAutoComplete":
                    fragment = new DropdownFragment();
                    break;
                case "formDelegate": {
                    fragment = new PickerFragment();
                }
                break;
                case "widgetStaffPicker": {
                    fragment = new PickerFragment();
                }
                break;
                default: {
                    throw new UnsupportedOperationException(StringDecoder.decode(new byte[]{}));
                }
            }
        } else {
            // With no widget, the page type decides. In editable mode, table, chart, report and
            // calendar pages all open in FileUploadFragment, as do form and lpage in every case.
            switch (mobilePage.type) {
                case "form":
                    fragment = new FileUploadFragment();
                    break;
                case "table":
                    int permission = 0;
                    RBTableMeta meta = null;
                    // An editable table skips the permission check entirely.
                    if (canEdit) {
                        fragment = new FileUploadFragment();
                    } else {
                        //Get meta info to determine which fragment to send
                        try {
                            // meta stays null only when this constructor throws. If a later step
                            // fails, meta is kept and permission falls back to 0.
                            meta = new RBTableMeta(mobilePage.getMetaJson());
                            Credential credential = App.getInstance().loadCredential();
                            ArrayList<String> userRoles = UserRoleRepository.getInstance(context).loadAppList(credential.uid, credential.sub, app.envId).userRoleMap.get(app.appId);
                            HashMap<String, Integer> counts = meta.getCounts();
                            //Lowest permission value among the user's roles
                            permission = Integer.MAX_VALUE;
                            for (String userRole : userRoles) {
                                if (counts.containsKey(userRole)) {
                                    Integer count = counts.get(userRole);
                                    permission = Math.min(permission, count);
                                }
                            }
                            permission = permission == Integer.MAX_VALUE ? 0 : permission;
                        } catch (Exception e) {
                            e.printStackTrace();
                            permission = 0;
                        }
                        // Permission 2 throws with the permission-denied message, so no fragment
                        // is returned. Any other value is passed on to the table fragment.
                        if (permission == 2) {
                            throw new Exception(context.getResources().getString(R.string.rb_permission_denied));
                        }

                        // Without meta, such as when the meta JSON could not be parsed, the plain
                        // table fragment is used. Otherwise meta's name picks the plain table or
                        // the join table, and any other name throws.
                        if (meta == null) {
                            fragment = (MobilePageFragment) TableFragment.newInstance(permission);
                        } else if (meta.getName().equals(RBTableMeta.defaultString)) {
                            fragment = (MobilePageFragment) TableFragment.newInstance(permission);
                        } else if (meta.getName().equals(RBTableMeta.alternateString)) {
                            fragment = (MobilePageFragment) JoinTableFragment.newInstance(permission);
                        } else {
                            throw new UnsupportedOperationException(StringDecoder.decode(new byte[]{}));
                        }
                    }
                    break;
                case "cus":
                    fragment = new CustomPageFragment();
                    break;
                case "bchart":
                case "lchart":
                case "pchart":
                    if (canEdit) {
                        fragment = new FileUploadFragment();
                    } else {
                        fragment = new ChartFragment();
                    }
                    break;
                case "report":
                    if (canEdit) {
                        fragment = new FileUploadFragment();
                    } else {
                        fragment = new RBReportFragment();
                    }
                    break;
                case "calendar":
                    if (canEdit) {
                        fragment = new FileUploadFragment();
                    } else {
                        fragment = new RbCalendarFragment();
                    }
                    break;
                case "lpage":
                    fragment = new FileUploadFragment();
                    break;
                default:
                    throw new UnsupportedOperationException(StringDecoder.decode(new byte[]{}));
            }
        }

        // Every fragment from this method gets the same base arguments. displayId, widget and
        // recordId are stored even when null.
        Bundle args = new Bundle();
        args.putParcelable(StringDecoder.decode(new byte[]{}), app);
        args.putParcelable(StringDecoder.decode(new byte[]{}), mobilePage);
        args.putString(StringDecoder.decode(new byte[]{}), mobilePage.alias);
        args.putString(StringDecoder.decode(new byte[]{}), displayId);
        args.putParcelable(StringDecoder.decode(new byte[]{}), widget);
        args.putString(StringDecoder.decode(new byte[]{}), recordId);
        if (origin != null) {
            args.putString(StringDecoder.decode(new byte[]{}), origin);
        }
        if (customerId != null) {
            args.putString(StringDecoder.decode(new byte[]{}), customerId);
        }
        // The drill-down string and the delegate master each add a value plus a true flag. Origin,
        // customer id and lpRefId are added only when non-null.
        if (drillDown != null) {
            args.putSerializable(StringDecoder.decode(new byte[]{}), drillDown);
            args.putBoolean(StringDecoder.decode(new byte[]{}), true);
        }
        if (delegateUpMaster != null) {
            args.putString(StringDecoder.decode(new byte[]{}), delegateUpMaster);
            args.putBoolean(StringDecoder.decode(new byte[]{}), true);
        }
        if (lpRefId != null) {
            args.putString(StringDecoder.decode(new byte[]{}), lpRefId);
        }
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Finds the Toolbar by id in rootView, colours it, adds a back arrow that calls onClose, and
     * shows this.title. A backgroundColorId of 0 selects the default theme colour.
     */
    public Toolbar setupToolbar(View rootView, int toolbarId, int backgroundColorId) {
        Toolbar toolbar = (Toolbar) rootView.findViewById(toolbarId);
        if (backgroundColorId == 0) {
            toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.default_theme_color));
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(context, backgroundColorId));
        }
        toolbar.setNavigationIcon(com.karumi.dexter.R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClose();
            }
        });
        // The title style is applied before the title text is set.
        toolbar.setTitleTextAppearance(context, R.style.IMToolbarTitle);
        toolbar.setTitle(this.title);

        return toolbar;
    }

    /**
     * Called when the toolbar's navigation icon is tapped.
     */
    public abstract void onClose();

    /**
     * Only prints the stack trace; nothing is rethrown.
     */
    public void logError(Exception exception) {
        exception.printStackTrace();
    }

    /**
     * Reads the factory arguments into fields, then resets the host activity's state. The host
     * activity must be a BaseActivity, or the cast fails.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.credential = App.getInstance().loadCredential();
        Bundle args = getArguments();
        // Saved state is merged into the arguments, so saved values replace the factory's values
        // for the same keys before the fields are read.
        if (savedInstanceState != null) {
            args.putAll(savedInstanceState);
        }
        // Keys that are absent give null here. For example, a page built without a widget leaves
        // widget null.
        this.app = args.getParcelable(StringDecoder.decode(new byte[]{}));
        this.mobilePage = args.getParcelable(StringDecoder.decode(new byte[]{}));
        this.title = args.getString(StringDecoder.decode(new byte[]{}));
        this.subtitle = args.getString(StringDecoder.decode(new byte[]{}));
        this.widget = args.getParcelable(StringDecoder.decode(new byte[]{}));

        ((BaseActivity) getActivity()).resetState();
    }

    /**
     * Once the fragment has resumed, its arguments are replaced with an empty Bundle. From then on
     * the fields read in onCreate are the only copy of those values.
     */
    @Override
    public void onResume() {
        super.onResume();
        setArguments(new Bundle());
    }

    /**
     * Adds nothing to the base class, so the fields set in onCreate are not written to outState
     * here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
