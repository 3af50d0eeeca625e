/*
 * Lists the .mp4 entries of a storage folder so they can be browsed, opened, shared and deleted,
 * and acts as a file picker when started with the "select_file" extra. getDir reads a folder into
 * the activity's item list (display names) and path list (full paths) and builds a fresh
 * FileListAdapter over the names. Item clicks, the back key and the action mode all look up path
 * at the row's position. Outside root, the first two rows lead to root and to the parent folder.
 * Deletions go through the adapter, which removes the same index from its own list, from item and
 * from path, and keeps one checked flag per row.
 */
package com.brarerex;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarerex.crop.CropActivity;
import com.dalranix.core.activity.ExActivity;
import com.dalranix.core.utils.RUtils;
import com.dalranix.core.utils.SharedPreferencesUtils;
import com.dalranix.core.utils.ViewUtils;
import com.dalranix.core.utils.apache.io.FileUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ScreenImageExplorer extends ExActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	/**
	 * Full paths of the listed entries, rebuilt by each getDir call and shrunk by the adapter's
	 * deletions.
	 */
	private List<String> path = null;
	/**
	 * Display names, with folders ending in "/"; the adapter copies them on creation, deletions
	 * remove entries here too, and onKeyDown checks entry 1 for "../".
	 */
	private List<String> item = null;
	/**
	 * Folder the listing starts at; the path dialog changes it.
	 */
	private String root;
	/**
	 * The launching intent's MIME type, used by getDir as a file-name extension: with "mp4" only
	 * names ending in ".mp4" are listed, and null lists every file that passes the .mp4 test.
	 */
	private String type;
	private HomeKeyEventBroadCastReceiver receiver;
	private FileListAdapter adapter;
	ActionMode mMode;
	SharedPreferences sp;
	/**
	 * The "action" extra; "select_file" makes a file click return the file's URI as the result
	 * instead of opening it.
	 */
	private String action;
	/**
	 * Row last long-clicked, read by the action mode's handlers, each of which checks it against
	 * path's size before use.
	 */
	private int longClickPosition;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(RUtils.getRLayoutID("fm_screenshot_file_selector"));
        sp = SharedPreferencesUtils.getMinJieKaiFaPreferences(this);
        // Uses the "image_store_dir" preference, falling back to StoreDirUtil's default folder
        // when none is stored.
        root = sp.getString("image_store_dir", StoreDirUtil.getDefault(this).toString());
        type = getIntent().getType();
        action = getIntent().getStringExtra("action");
        // getDir also installs the adapter and the row click listeners.
        getDir(root);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        receiver = new HomeKeyEventBroadCastReceiver();
        // Unregistered in onDestroy; the receiver finishes the activity when the home key closes
        // system dialogs.
        registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }
    /**
     * Rebuilds item and path from dirPath's children and replaces the adapter. If listFiles
     * returns null (not a folder, or unreadable), it returns with the title set and both lists
     * empty, without replacing the adapter.
     */
    private void getDir(String dirPath) {
    	setTitle(dirPath);
    	item = new ArrayList<String>();
    	path = new ArrayList<String>();
    	File f = new File(dirPath);
    	File[] files = f.listFiles();
    	if (files == null)
    		return;
    	for (File file : files) {
    		String suffix = ".mp4";
    		// An entry is kept only if its name ends in ".mp4" and it can be read; this test comes
    		// before the folder check, so it applies to folders as well.
    		if (!file.getName().endsWith(suffix) || !file.canRead())
    			continue;
    		boolean added = false;
    		// Folders get a trailing "/" in their display name; files pass only when type is null
    		// or the name ends in "." plus type.
    		if (file.isDirectory()) {
    			item.add(file.getName() + "/");
    			added = true;
    		} 
    		else if (type != null && file.getName().endsWith("."+type)) {
    			item.add(file.getName());
    			added = true;
    		} 
    		else if (type == null) {
    			item.add(file.getName());
    			added = true;
    		}
    		if (added) {
    			path.add(file.getPath());
    		}
    	}
    	// Reverses String.compareTo to give descending order: "b.mp4" sorts before "a.mp4".
    	Comparator<String> comparator = new Comparator<String>() {
    		@Override
    		public int compare(String lhs, String rhs) {
    			int ret = (lhs.compareTo(rhs));
    			if(ret > 0)
    				return -1;
    			else if (ret < 0){
    				return 1;
    			} 
    			else {
    			    return 0;
    			}
    		}				
    	};
    	// path and item are each sorted on their own strings with this order.
    	Collections.sort(path, comparator);
    	Collections.sort(item, comparator);
    	// Outside root, row 0 jumps back to root and row 1 ("../") goes to the parent folder; they
    	// are inserted after sorting so they stay at the top.
    	if (!dirPath.equals(root)) {
    		item.add(0, root);
    		path.add(0, root);
    		item.add(1, "../");
    		path.add(1, f.getParent());
    	}
    	// Each listing gets a new adapter, so checkbox state and selection mode reset when the
    	// folder changes.
    	ListView list = (ListView) findViewById(RUtils.getRID("list"));
    	adapter = new FileListAdapter(list);
    	adapter.addItems(item);
    	list.setAdapter(adapter);
    	list.setOnItemClickListener(this);
    	list.setOnItemLongClickListener(this);
    }
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    	longClickPosition = position;
    	// The action mode's menu acts on the row saved just above; returning true consumes the
    	// long-click.
    	mMode = startActionMode(new AnActionModeOfEpicProportions());		
    	return true;
    }
    private void openFile(File file) {
    	Intent intent = new Intent();
    	intent.setAction(Intent.ACTION_VIEW);
    	Uri uri = Uri.fromFile(file);
    	String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
    	intent.setDataAndType(uri, type==null ? "*/*" : type);
    	startActivity(Intent.createChooser(intent, getString("open_using")));
		ActivityAnimationSwitcherUtils.start(this);
    }
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Outside root, rows 0 and 1 resolve to root and to the parent, so clicking them moves
		// there.
		File file = new File(path.get(position));
		// Folders are checked first, then picker mode, then images, so in picker mode a .png is
		// returned rather than cropped.
		if (file.isDirectory()) {
			if (file.canRead()) {
				getDir(path.get(position));				
			} 
			else {
				new AlertDialog.Builder(this)
				.setIcon(RUtils.getRDrawableID("recording_2"))
				.setTitle("[" + file.getName() + "] folder can't be read!")
				.setPositiveButton("OK", null).show();				
			}
		}
		else if (action != null && action.equals("select_file")) {
			// Picker mode hands the file's URI back to the caller and closes.
			Intent intent = new Intent();
			intent.setData(Uri.fromFile(file));
			setResult(RESULT_OK, intent);
			ActivityAnimationSwitcherUtils.finish(this);			
		}
		else if (file.getName().endsWith(".png") || file.getName().endsWith(".jpg")) {
			// PNG and JPG files open in CropActivity, which gets the absolute path in the "path"
			// extra.
			Intent intent = new Intent();
			intent.setClass(this, CropActivity.class);
			intent.putExtra("path", file.getAbsolutePath());
			startActivity(intent);
			ActivityAnimationSwitcherUtils.start(this);
		}
		else {
			openFile(file);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
            // Back goes up one level only when row 1 is "../", whose path is the parent; at root,
            // or when the lists are too short, it closes the activity. The key is consumed either
            // way.
            if(item == null || item.size() <= 1 || !item.get(1).equals("../") || path == null || path.size() <= 1){
    		    ActivityAnimationSwitcherUtils.finish(this);
    		    return true;
            }
            else{
            	getDir(path.get(1));
            	return true;
            }
        }
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	    // Pairs with registerReceiver in onCreate.
	    unregisterReceiver(receiver);
	}
    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS, whose "reason" extra tells what closed the dialogs.
     */
    class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
    	static final String SYSTEM_REASON = "reason";
    	static final String SYSTEM_HOME_KEY = "homekey";
    	static final String SYSTEM_RECENT_APPS = "recentapps";
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		String action = intent.getAction();
    		if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
    			String reason = intent.getStringExtra(SYSTEM_REASON);
    			if (reason != null) {
    				// The home key closes the explorer; "recentapps" and other reasons leave it
    				// open.
    				if (reason.equals(SYSTEM_HOME_KEY)) {
    					ActivityAnimationSwitcherUtils.finish(ScreenImageExplorer.this);
    				} else if (reason.equals(SYSTEM_RECENT_APPS)) {
    				}
    			}
    		}
    	}
    }
    /**
     * Adapter over a copy of the names, with one Boolean flag per row; the selection methods set
     * the flags and show the checkboxes, and the delete methods also remove the same indexes from
     * the activity's item and path.
     */
    class FileListAdapter extends BaseAdapter {
    	private List<String> list = new ArrayList<String>();
    	/**
    	 * Kept the same length as list: addItems adds one false per name, and the delete paths
    	 * remove or rebuild flags along with their rows.
    	 */
    	private List<Boolean> checked = new ArrayList<Boolean>();
    	private Context context;
    	private String sdcard;
    	/**
    	 * Whether rows show their checkbox; selectAll and invertSelection set it, and
    	 * deleteSelected clears it when done.
    	 */
    	private boolean showCheckbox = false;
    	private AbsListView listView;
    	
    	public FileListAdapter(AbsListView listView) {
    		this.listView = listView;
    		context = listView.getContext();
    		sdcard = Environment.getExternalStorageDirectory().getPath();
    	}
    	
    	@Override
    	public int getCount() {
    		return list.size();
    	}

    	@Override
    	public String getItem(int position) {
    		return list.get(position);
    	}

    	@Override
    	public long getItemId(int position) {
    		return position;
    	}
    	
    	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
			    // The tag holds the row position, set in getView before the checked state, so a
			    // recycled view writes into its new row.
			    Integer position = (Integer) buttonView.getTag();
				if (position != null) {
					checked.set(position, isChecked);
				}
			}
		};
    	
		/**
		 * Reuses a recycled row and its Holder when one is given; otherwise it inflates the row
		 * layout and attaches the shared checkbox listener once.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
	    	Holder holder;
	    	if (convertView == null) {
	    		convertView = View.inflate(context, getRLayout("fm_screenshot_file_selector_entity"), null);
	    		holder = new Holder();
	    		holder.icon = (ImageView) convertView.findViewById(getRID("icon"));
	    		holder.text = (TextView) convertView.findViewById(getRID("text"));
	    		holder.text1 = (TextView) convertView.findViewById(getRID("text1"));
	    		holder.checkBox = (CheckBox) convertView.findViewById(getRID("check_box"));
	    		holder.checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
	    		convertView.setTag(holder);
	    	}
	    	else {
	    		holder = (Holder) convertView.getTag();
	    	}
	    	String name = getItem(position);
	    	String _path = null;
	    	try {
	    		// path is the activity's list; a position it lacks leaves _path null.
	    		_path = path.get(position);
	    	} catch (Exception e) {}
	    	// The icon is chosen by name suffix: .png/.jpg, then .mp4/.avi/.mpg, then a document
	    	// icon for anything else.
	    	if (name.endsWith(".png") || name.endsWith(".jpg")) {
				holder.icon.setImageResource(getRDrawableID("screenshot_image_icon"));
	    	}
	    	else if (name.endsWith(".mp4") || name.endsWith(".avi") || name.endsWith(".mpg")) {
	    		holder.icon.setImageResource(getRDrawableID("mp4"));
	    	}
	    	else {
				holder.icon.setImageResource(getRDrawableID("screenshot_file_document"));
	    	}
	    	holder.text.setText(name);
	    	holder.checkBox.setTag(position);
	    	// The box is always set from checked, so a recycled row does not keep another row's
	    	// tick; hidden boxes stay INVISIBLE and keep their space.
	    	if (showCheckbox) {
	    		ViewUtils.setVisibility(holder.checkBox, View.VISIBLE);
	    		if (checked.get(position)) {
	    			holder.checkBox.setChecked(true);
	    		}
	    		else {
		    		holder.checkBox.setChecked(false);
	    		}
	    	}
	    	else {
	    		ViewUtils.setVisibility(holder.checkBox, View.INVISIBLE);
	    	}
	    	
    		// Shown in MB, rounded half-up to two places: 3,000,000 bytes / 1,048,576 = 2.861…,
    		// shown as "2.86MB"; 1,572,864 bytes shows "1.5MB" because floatValue drops the
    		// trailing zero.
    		int size = FileUtils.getFileSize(new File(_path));
    		holder.text1.setText(new BigDecimal(size/1024f/1024f)
    		.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + "MB");
    		return convertView;
		}
		
		/**
		 * Appends the names and one unticked flag for each, keeping checked the same length as
		 * list.
		 */
		public void addItems(List<String> item) {
			list.addAll(item);
			for (String s : item) {
				checked.add(false);
			}
		}
		
		/**
		 * Ticks every row, including the root and "../" rows; deleteSelected unticks those two
		 * before deleting.
		 */
		public void selectAll() {
			showCheckbox = true;
			for (int i=0; i<checked.size(); i++) {
				checked.set(i, true);
			}
			notifyDataSetChanged();
		}
		/**
		 * Flips every flag and shows the checkboxes.
		 */
		public void invertSelection() {
			showCheckbox = true;
			for (int i=0; i<checked.size(); i++) {
				if (checked.get(i)) {
					checked.set(i, false);
				}
				else {
					checked.set(i, true);
				}
			}
			notifyDataSetChanged();			
		}
		/**
		 * Deletes the ticked files on a background task, then drops their rows on the main thread.
		 */
		public void deleteSelected() {
			// Outside root the first two entries lead to root and "../"; they are never deleted.
			if (list.size() > 1 && "../".equals(list.get(1))) {
				checked.set(0, false);
				checked.set(1, false);
			}
			showProgressDialog(getString("clearing"));
			new AsyncTask<Integer, Void, Void>() {
				protected Void doInBackground(Integer... params) {
					showCheckbox = true;
					for (int i=0; i<checked.size(); i++) {
						if (checked.get(i)) {
							try {
								// A file that stays is unticked, so its row stays too.
								if (!new File(path.get(i)).delete()) {
									checked.set(i, false);
								}
							} catch (Exception e) {}
						}
					}
					return null;
				}
				protected void onPostExecute(Void result) {
					closeProgressDialog();
					final int size = checked.size();
					// Walks from the end so removing an index does not shift the indexes still to
					// be checked; the same index comes out of list, item and path.
					for (int i=size-1; i>=0; i--) {
						if (checked.get(i)) {
							list.remove(i);
							item.remove(i);
							path.remove(i);
						}
					}
					// Flags are rebuilt all false at the new length and the checkboxes hidden,
					// which ends selection mode.
					checked.clear();
					showCheckbox = false;
					for (int i=0; i<list.size(); i++) {
						checked.add(false);
					}
					notifyDataSetChanged();
				};
			}.execute(0);
		}
		/**
		 * Each removal is guarded on its own, so one out-of-range list does not stop the others or
		 * skip notifyDataSetChanged. A file that can't be deleted keeps its row.
		 */
		public void deleteIndex(int index) {
			try {
				if (!new File(path.get(index)).delete()) {
					return;
				}
			} catch (Exception e) {}
			try {
				list.remove(index);
			} catch (Exception ee) {}
			try {
				item.remove(index);
			} catch (Exception eee) {}
			try {
				path.remove(index);				
			} catch (Exception eeee) {}
			try {
				checked.remove(index);
			} catch (Exception e) {}
			notifyDataSetChanged();
		}
		
		/**
		 * Child views of one row, cached as the row view's tag so a recycled row skips
		 * findViewById.
		 */
		class Holder {
			ImageView icon;
			TextView text;
			TextView text1;
			CheckBox checkBox;
		}
    }
    /**
     * Action mode for the long-clicked row, with Open, Delete and Share items matched by their
     * titles.
     */
    private final class AnActionModeOfEpicProportions implements ActionMode.Callback {

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			if ("Open".equals(item.getTitle())) {
				if (longClickPosition >= 0 && path.size() > longClickPosition) {
					String _path = path.get(longClickPosition);
		    		if (_path != null) {
			    		File fileB = new File(_path);
			    		openFile(fileB);
		    		}
				}
			}
			else if ("Delete".equals(item.getTitle())) {
				if (longClickPosition >= 0 && path.size() > longClickPosition && adapter != null) {
					adapter.deleteIndex(longClickPosition);
				}
			}			
			else if ("Share".equals(item.getTitle())) {
				if (longClickPosition >= 0 && path.size() > longClickPosition) {
		    		String _path = path.get(longClickPosition);
		    		File _file = new File(_path);
					Intent i = createShareIntent(_file);
					i = Intent.createChooser(i, "Select to share");
					startActivity(i);
					ActivityAnimationSwitcherUtils.start(ScreenImageExplorer.this);
				}
			}
			// Every click ends the action mode, whichever item was chosen.
			mode.finish();
			return true;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			menu.add("Open").setIcon(getRDrawableID("ic_menu_copy_holo_light")).
			setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);			
			menu.add("Delete").setIcon(getRDrawableID("ic_menu_delete")).
			setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			menu.add("Share").setIcon(getRDrawableID("ic_menu_share_holo_light")).
			setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false reports the menu unchanged, so the items added in onCreateActionMode
			// stay as they are.
			return false;
		}
    }
    /**
     * Share intent that carries the file URI as EXTRA_STREAM, with the MIME type worked out as in
     * openFile and fixed subject and text from resources.
     */
    private Intent createShareIntent(File file) {
    	Intent shareIntent = new Intent(Intent.ACTION_SEND);
    	Uri vmUri = Uri.fromFile(file);
    	String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(vmUri.toString()));
    	shareIntent.setType(type == null ? "*/*" : type);
    	shareIntent.putExtra(Intent.EXTRA_STREAM, vmUri);
    	shareIntent.putExtra(Intent.EXTRA_EMAIL, getRString("fm_share_to_email_title"));
    	shareIntent.putExtra(Intent.EXTRA_SUBJECT, getRString("fm_share_to_email_title"));
    	shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getRString("fm_share_def_content")));
    	return shareIntent;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	showMoreMenuItem(menu);
    	return true;
    }
	private void showMoreMenuItem(Menu menu) {
		// One overflow submenu with an empty title holds the three actions; onOptionsItemSelected
		// matches them by title.
		SubMenu subMenu1 = menu.addSubMenu("");
		subMenu1.add(0, 2, 1, getString("modify_path"));
		subMenu1.add(0, 3, 2, getString("select_all"));
		subMenu1.add(0, 4, 3, getString("delete_all"));
		MenuItem subMenu1Item = subMenu1.getItem();
		subMenu1Item.setIcon(getRDrawableID("ic_menu_moreoverflow_normal_holo_light"));
		subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Home closes the activity; the other items are found by comparing titles with the same
    	// strings used in showMoreMenuItem.
    	if (item.getItemId() == android.R.id.home) {
		    ActivityAnimationSwitcherUtils.finish(this);			
    	}
    	else if (getString("modify_path").equals(item.getTitle())) {
    		onModifyPathItemClicked();
		} 
    	else if (getString("select_all").equals(item.getTitle())) {
    		onSelectAllItemClicked();
		}
    	else if (getString("delete_all").equals(item.getTitle())) {
    		// Everything is deleted only after the user confirms in the alert.
    		alert(getString("make_sure_delete_all"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					onDeleteAllItemClicked();
				}
			}, true);
		}
		return false;
	}
	/**
	 * Deletes the regular .mp4 files directly inside root, not those in subfolders or in the
	 * folder being viewed, on a background task, then reloads root. Each delete's result is
	 * ignored.
	 */
	private void onDeleteAllItemClicked() {
		showProgressDialog(getString("clearing"));
		new AsyncTask<Integer, Void, Void>() {
			protected Void doInBackground(Integer... params) {
	    		File[] fileListC = new File(root).listFiles();
	    		if (fileListC == null)
	    			return null;
	    		for (File f : fileListC) {
	    			if (f.getName().endsWith(".mp4") && f.isFile()) {
	    				f.delete();
	    			}
	    		}
	    		return null;
			};
			protected void onPostExecute(Void result) {
				closeProgressDialog();
				getDir(root);
			}
		}.execute(0);
	}
	private void onSelectAllItemClicked() {
		// The bottom bar's left button inverts the selection; the right one deletes the ticked
		// files and hides the bar.
		final View ba = findViewById(getRID("bottom_area"));
		ViewUtils.setVisibility(ba, View.VISIBLE);
		View btn1 = ba.findViewById(getRID("b_left_btn"));
		View btn2 = ba.findViewById(getRID("b_right_btn"));
		View.OnClickListener ocl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == getRID("b_left_btn")) {
					if (adapter != null) {
						adapter.invertSelection();
					}
				}
				else if (v.getId() == getRID("b_right_btn")) {
					if (adapter != null) {
						adapter.deleteSelected();
					}
					ViewUtils.setVisibility(ba, View.GONE);
				}
			}
		};
		btn1.setOnClickListener(ocl);
		btn2.setOnClickListener(ocl);
		// Selection starts with every row ticked.
		if (adapter != null) {
			adapter.selectAll();
		}
	}
	/**
	 * Asks for a new root folder, with the field prefilled with the stored one.
	 */
	private void onModifyPathItemClicked() {
		final EditText et = new EditText(this);
		LinearLayout ll = new LinearLayout(ScreenImageExplorer.this);
		int dip10 = (int) ViewUtils.ConvertDimension(this.getResources(), "10dip");
		ll.setPadding(dip10, dip10, dip10, dip10);
		ll.addView(et);
		et.setText(sp.getString("image_store_dir", 
				StoreDirUtil.getDefault(ScreenImageExplorer.this).getAbsolutePath()));
		et.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		new AlertDialog.Builder(this)
		.setTitle(getString("please_input_path"))
		.setView(ll)
		.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String p = et.getText().toString().trim();
				File filePath = new File(p);
				boolean made = false;
				// A missing path is created along with its parents; made records whether this call
				// created it.
				if (!filePath.exists()) {
					made = filePath.mkdirs();
				}
				if (!filePath.canWrite()) {
					// Only a folder made just above is removed again; one that was there stays.
					if (made)
						filePath.delete();
					alert(getString("dir_not_exist_or_not_write"));
				}
				else {
					// commit writes the preference synchronously before root is switched and the
					// folder is loaded.
					sp.edit().putString("image_store_dir", p).commit();
					root = p;
			    	setTitle(p);
					getDir(p);
				}
			}
		})
		.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.show();
	}
    
}
