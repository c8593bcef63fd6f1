/*
 * Shows the launcher's apps in a list sorted by title and adds the chosen ones to the launcher at
 * a touch position passed in the intent. In single mode a tap drops that app on the current
 * workspace page or the hotseat and closes the screen. In multiple mode the rows get check boxes,
 * the button is enabled once two or more are checked, and a dialog asks for a title. The apps then
 * go into a new folder, which is dropped at the same position, its contents are written to the
 * model database, and the screen closes. The static launcher reference must be set before the
 * activity starts, because onCreate and every drop read it through get() with no null check.
 */
package com.android.launcher3.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.AppInfo;
import com.android.launcher3.CellLayout;
import com.android.launcher3.DropTarget;
import com.android.launcher3.FolderInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.ShortcutInfo;
import com.android.launcher3.Workspace;
import com.android.launcher3.util.InputUtil;
import com.doro.app.dorolauncher.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public final class ApplicationListActivity extends AppCompatActivity {

  /**
   * Set by the code that starts this activity; it is static and weak, so it does not keep the
   * launcher alive.
   */
  public static WeakReference<Launcher> launcher;
  private Workspace workspace;
  private CellLayout currentPage;
  /**
   * Touch position from the intent as x and y; index 1 decides between the hotseat and the
   * workspace page.
   */
  private int[] touchXY;
  private ApplicationsAdapter adapter;

  /**
   * Pairs an app with its check state; the list of these is shared by the adapter, the click
   * listener and the create button.
   */
  private final class AppItem {

    final AppInfo appInfo;
    boolean selected;

    private AppItem(AppInfo appInfo) {
      this.appInfo = appInfo;
      this.selected = false;
    }
  }


  /**
   * Binds AppItems to rows and hides the check box unless multiple selection is on; clicks are
   * passed back by position.
   */
  private static final class ApplicationsAdapter
      extends RecyclerView.Adapter<ApplicationsAdapter.ViewHolder> {

    private interface ClickListener {

      void onClick(int position);
    }

    private final Launcher launcher;
    private final List<AppItem> items;
    private final boolean selectMultiple;
    private final ClickListener clickListener;

    private ApplicationsAdapter(
        Launcher launcher,
        List<AppItem> items,
        boolean selectMultiple,
        ApplicationsAdapter.ClickListener listener) {
      this.launcher = launcher;
      this.items = items;
      this.selectMultiple = selectMultiple;
      this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
      return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ApplicationsAdapter.ViewHolder holder, int position) {
      holder.bind(items.get(position));
    }

    /**
     * A "payload_checked" change updates only the check box, so a toggle does not reset the title
     * or restart the icon load; any other payload gets a full bind.
     */
    @Override
    public void onBindViewHolder(
        @NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
      if (!payloads.isEmpty() && payloads.get(0).equals("payload_checked")) {
        holder.checkBox.setChecked(items.get(position).selected);
      } else {
        super.onBindViewHolder(holder, position, payloads);
      }
    }

    @NonNull
    @Override
    public ApplicationsAdapter.ViewHolder onCreateViewHolder(
        @NonNull ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      View view = inflater.inflate(R.layout.item_application, parent, false);
      CheckBox checkBox = view.findViewById(R.id.check_box_selected_app);
      if (selectMultiple) {
        checkBox.setVisibility(View.VISIBLE);
      } else {
        checkBox.setVisibility(View.GONE);
      }
      return new ViewHolder(view, clickListener);
    }

    private final class ViewHolder extends RecyclerView.ViewHolder {

      private final TextView titleText;
      private final ImageView iconView;
      private final CheckBox checkBox;

      private ViewHolder(View view, @NonNull ApplicationsAdapter.ClickListener listener) {
        super(view);

        titleText = view.findViewById(R.id.title_app);
        iconView = view.findViewById(R.id.icon_app);
        checkBox = view.findViewById(R.id.check_box_selected_app);
        // The row's layout position is read at click time, so a reused view reports the row it
        // shows now.
        view.setOnClickListener(v -> listener.onClick(getLayoutPosition()));
      }

      public void bind(AppItem item) {
        titleText.setText(item.appInfo.title);
        checkBox.setChecked(item.selected);
        iconView.setImageBitmap(item.appInfo.iconBitmap);
        // The tag marks which app this icon view currently shows, for the check in the background
        // callback.
        iconView.setTag(item.appInfo);
        // A low-res icon is replaced in the background. The result is stored on the AppInfo so
        // that later binds show the full icon at once, and shown only if the row still shows it.
        if (item.appInfo.usingLowResIcon) {
          LauncherAppState.getInstance(ApplicationsAdapter.this.launcher)
              .getIconCache()
              .updateIconInBackground(
                  info -> {
                    if (iconView.getTag() == item.appInfo) {
                      iconView.setImageBitmap(info.iconBitmap);
                    }
                    item.appInfo.iconBitmap = info.iconBitmap;
                  },
                  item.appInfo);
        }
      }
    }
  }

  @SuppressLint("ResourceType")
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_application_list);

    View decorView = getWindow().getDecorView();
    decorView.setSystemUiVisibility(
        decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.gray_status_bar));

    // May be null if the extra is missing; it is only read when an app or folder is dropped.
    touchXY = getIntent().getIntArrayExtra("com.doro.app.dorolauncherworkspace-position");

    workspace = launcher.get().getWorkspace();
    // The page is taken once, when the activity is created, and single drops target it even if the
    // workspace later scrolls.
    currentPage = (CellLayout) workspace.getChildAt(workspace.getCurrentPage());

    Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setNavigationOnClickListener(v -> {
      if (!isFinishing()) {
        finish();
      }
    });

    Button button = findViewById(R.id.button_create_folder);
    button.setEnabled(false);

    // Copied before sorting, so the apps store's own list keeps its order; titles compare in lower
    // case, so case does not affect order.
    List<AppInfo> appInfoList =
        new ArrayList<>(launcher.get().getAppsView().getAppsStore().getApps());
    appInfoList.sort(Comparator.comparing(o -> o.title.toString().toLowerCase()));
    List<AppItem> appInfoItemList =
        appInfoList.stream().map(AppItem::new).collect(Collectors.toList());
    boolean selectMultiple =
        getIntent().getBooleanExtra("com.doro.app.dorolauncher.select-multiple", false);
    if (selectMultiple) {
      toolbar.setTitle(R.string.title_application_list_multiple);
      button.setVisibility(View.VISIBLE);
      button.setOnClickListener(
          v -> {
            List<AppInfo> selectedAppInfoList =
                appInfoItemList
                    .stream()
                    .filter(appItem -> appItem.selected)
                    .map(appItem -> appItem.appInfo)
                    .collect(Collectors.toList());
            // Each selected app becomes a new shortcut in the folder, in the list's title order.
            FolderInfo folderInfo = new FolderInfo();
            for (AppInfo appInfo : selectedAppInfoList) {
              ShortcutInfo shortcutInfo = appInfo.makeShortcut();
              folderInfo.add(shortcutInfo, false);
            }
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            @SuppressLint("InflateParams") View dialogView =
                LayoutInflater.from(builder.getContext()).inflate(R.layout.dialog_edit_layout, null);
            final EditText edit = dialogView.findViewById(R.id.edit_dialog);
            AlertDialog dialog =
                builder.setTitle(getString(R.string.title_new_folder_dialog))
                    .setView(dialogView)
                    .setPositiveButton(
                        getString(R.string.button_ok_new_folder),
                        (d, i) -> {
                          // The title is read from the field when OK is pressed; an empty field
                          // gives an empty title.
                          folderInfo.title = edit.getText().toString();
                          createFolderAndFinish(folderInfo);
                        })
                    .setNegativeButton(
                        android.R.string.cancel,
                        (d, i) -> {
                          d.dismiss();
                        })
                    .create();
            // Pressing Done on the keyboard does the same as OK: both close the dialog, set the
            // title and create the folder.
            edit.setOnEditorActionListener(
                (in, actionId, event) -> {
                  if (actionId == EditorInfo.IME_ACTION_DONE) {
                    dialog.dismiss();
                    folderInfo.title = in.getText().toString();
                    createFolderAndFinish(folderInfo);
                    // Returning true consumes the Done action, so the keyboard takes no further
                    // action on it.
                    return true;
                  }
                  return false;
                });
            // The keyboard is requested only once the dialog is showing and the field can take
            // focus.
            dialog.setOnShowListener(d -> InputUtil.showSoftKeyboard(edit));
            dialog.show();
          });
    } else {
      toolbar.setTitle(R.string.title_application_list_single);
      button.setVisibility(View.GONE);
    }

    // In multiple mode a tap toggles the row; in single mode it places the app and closes.
    ApplicationsAdapter.ClickListener listener =
        position -> {
          if (selectMultiple) {
            AppItem appItem = appInfoItemList.get(position);
            appItem.selected = !appItem.selected;
            // The payload makes the adapter use the partial bind that only updates the check box.
            adapter.notifyItemChanged(position, "payload_checked");

            // A folder needs at least two apps
            if (appInfoItemList.stream().filter(item -> item.selected).count() >= 2) {
              button.setEnabled(true);
            } else {
              button.setEnabled(false);
            }
          } else {
            // The app itself goes in as the drag info; it is not turned into a shortcut here.
            AppInfo appInfo = appInfoItemList.get(position).appInfo;
            DropTarget.DragObject dragObject = new DropTarget.DragObject();
            dragObject.dragInfo = appInfo;
            addDragObject(dragObject);
            this.finish();
          }
        };
    adapter =
        new ApplicationsAdapter(launcher.get(), appInfoItemList, selectMultiple, listener);
    RecyclerView recyclerView = findViewById(R.id.recycler_applications);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(linearLayoutManager);
    recyclerView.addItemDecoration(
        new DividerItemDecoration(this, linearLayoutManager.getOrientation()));
    recyclerView.hasFixedSize();
    recyclerView.setAdapter(adapter);
  }

  /**
   * Drops the object at the touch position on the hotseat or the saved workspace page, and returns
   * that layout's screen id for later database writes.
   */
  private long addDragObject(DropTarget.DragObject dragObject) {
    long screenId;

    int bottom = launcher.get().getHotseat().getLayout().getMeasuredHeight();
    int height = launcher.get().getWorkspace().getMeasuredHeight();

    CellLayout cellLayout;

    // Drops below the workspace area go to the hotseat
    if (touchXY[1] > (height - bottom)) {
      cellLayout = launcher.get().getHotseat().getLayout();
    } else {
      cellLayout = currentPage;
    }

    screenId = workspace.getIdForScreen(cellLayout);
    // The extra empty screen has no permanent id, so it is committed first and its new id is used.
    if (screenId == Workspace.EXTRA_EMPTY_SCREEN_ID) {
      screenId = workspace.commitExtraEmptyScreen();
    }
    workspace.onDropExternal(touchXY, cellLayout, dragObject, true);
    return screenId;
  }

  /**
   * The folder is dropped first. Each shortcut row is then written under the folder's id and the
   * screen id from that drop, at the cell position the shortcut holds, and the screen closes.
   */
  private void createFolderAndFinish(FolderInfo folderInfo) {
    DropTarget.DragObject dragObject = new DropTarget.DragObject();
    dragObject.dragInfo = folderInfo;
    long screenId = addDragObject(dragObject);
    for (ShortcutInfo shortcutInfo : folderInfo.contents) {
      launcher
          .get()
          .getModelWriter()
          .addOrMoveItemInDatabase(
              shortcutInfo,
              folderInfo.id,
              screenId,
              shortcutInfo.cellX,
              shortcutInfo.cellY);
    }
    this.finish();
  }
}
