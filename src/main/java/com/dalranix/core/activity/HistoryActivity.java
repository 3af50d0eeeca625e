/*
 * Lists saved history entries and lets the user open one, delete single rows or clear them all.
 * onCreate binds an empty adapter, and newThreadLoadHistory reads the entries on a background
 * thread. It hands them to a main-thread handler that fills the adapter, or shows a toast when
 * nothing is there. The top-bar button toggles delete mode, using its own label as the state. In
 * delete mode, each row shows a delete button tagged with its current position. The clear button
 * removes all entries after a confirmation dialog.
 */
package com.dalranix.core.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalranix.core.history.History;
import com.dalranix.core.history.HistoryUtil;
import com.dalranix.core.utils.DateUtil;
import com.dalranix.core.utils.HandlerUtil;
import com.dalranix.core.utils.RUtils;
import com.dalranix.core.utils.TopBarUtils;
import com.dalranix.core.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends ExActivity {

	private HistoryListAdapter adapter;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		setContentView(getRLayoutID("fm_mjkf_history")); // 设置布局文件
		ListView listView = (ListView) findViewById(getRID("history_list")); // 得到history列表存放控件
		adapter = new HistoryListAdapter(this);// 创建BaseAdapter前准备对象
		listView.setAdapter(adapter);// 绑定Adapter对象
		
		// Results arrive later through a handler on the main thread, so attaching the listeners
		// afterwards is not a race.
		newThreadLoadHistory();
		
		View view = findViewById(getRID("clear_history_btn"));// 绑定
		view.setOnClickListener(onClickListener);
		listView.setOnItemClickListener(onListItemClickListener);
	}
	
	@Override
	protected void initTopBar() {
		// This label is both the initial button text and the state marker: text equal to it means
		// delete mode is off.
		final String selectDelete = getRString("fm_history_select_delete");
		TopBarUtils.setBtnText(this, selectDelete);
		TopBarUtils.setText(this, getRString("fm_history_access_list"));
		TopBarUtils.setBtnIcon(this, getResources().getDrawable(getRDrawableID("mjkf_history_icon_del_white")));
		
		// Converts 5dip to pixels for the icon's left and right margins.
		int _5dip = (int)ViewUtils.ConvertDimension(getResources(),"5dip");
	
		TopBarUtils.setBtnIconMargin(this, _5dip, 0, _5dip, 0);
		TopBarUtils.setBtnListener(this, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String txt = TopBarUtils.getBtnTxt(getExActivity());
				// First tap: the text equals selectDelete, so the label becomes the done text and
				// delete controls show. Next tap: the text differs, so the controls hide and the
				// label is restored.
				if (selectDelete.equals(txt)) {
					TopBarUtils.setBtnText(
							getExActivity(), getRString("fm_history_delete_done"));
					
					/** 需要打开的 */
					adapter.showDelBtn();
				} else {
					adapter.hideDelBtn();
					TopBarUtils.setBtnText(getExActivity(), selectDelete);
				}			
			}
		});
		
	}
	
	AdapterView.OnItemClickListener onListItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			// The list position maps directly to the adapter index, matching getItemId returning
			// the position.
			History history = adapter.getItem(position);
			// Each entry stores the activity class to open and puts its own extras into the
			// intent. An entry whose class no longer exists opens nothing.
			if (history.clazz == null)
				return;
			intent.setClass(getExActivity(), history.clazz);
			history.putDataToIntent(intent);
			startActivity(intent);
		}
		
	};
	
	private View.OnClickListener onClickListener = new View.OnClickListener() { 
		
		public void onClick(View v) {
			DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The in-memory list is cleared only when the store reports more than zero
					// removed rows. Otherwise the screen is left unchanged.
					if (HistoryUtil.removeAll() > 0) {
						adapter.histories.clear();
						adapter.notifyDataSetChanged();
					}
				}
				
			};
			// Nothing is deleted until the confirm button's listener runs.
			showAlertDialog(
					getRString("fm_history_are_you_sure_clear"),
					getRString("fm_history_clear_cannot_recovery"),
					true,
					true,
					onClickListener,
					getRString("fm_sure"),
					null);
		}
	};

	/**
	 * 适配list中的消息
	 * 
	 */
	private static class HistoryListAdapter extends BaseAdapter {
		/**
		 * Filled by the load handler and shrunk by row deletes and clear-all, all on the main
		 * thread.
		 */
		public ArrayList<History> histories = new ArrayList<History>();
		private Context context;
		private LayoutInflater inflater;
		/** 是否需要显示删除按钮 */
		private boolean showDelBtn = false;
		
		private HistoryListAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return this.histories.size();
		}

		@Override
		public History getItem(int position) {
			return this.histories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Notifying forces every visible row back through getView, which reads showDelBtn to set
		 * the delete area's visibility.
		 */
		public void showDelBtn() {
			showDelBtn = true;
			notifyDataSetChanged(); // 更新一下
		}

		public void hideDelBtn() {
			showDelBtn = false;
			notifyDataSetChanged(); // 更新一下
		}

		private View.OnClickListener delOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds the position set during the last getView, so a recycled row
				// deletes the entry it currently shows.
				Object temp = v.getTag();
				if (temp != null && temp instanceof Integer) {
					int position = (Integer) temp;
					History his = getItem(position);
					int id = his.id; // 数据库主键
					
					// The row leaves the list only if the store removed more than zero records.
					// Either way, notifyDataSetChanged rebinds the positions in the remaining
					// tags.
					if (HistoryUtil.remove(id) >  0) {
						histories.remove(position);
					} else {
						ViewUtils.toastString(RUtils.getRString("fm_history_occur_error"));
					}
					notifyDataSetChanged();
				}
			}
		};

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView title;
			TextView time;
			View t75del, del_btn;
			// Views are looked up once at inflation and kept in an Object[] tag. The order title,
			// time, t75del, del_btn must match the indices read in the else branch.
			if (convertView == null) {
				convertView = this.inflater.inflate(
						RUtils.getRLayoutID("fm_mjkf_history_list_entity"),
						null);
				title = (TextView) convertView
						.findViewById(RUtils.getRID("history_title"));
				time = (TextView) convertView
						.findViewById(RUtils.getRID("history_time"));
				t75del = convertView
						.findViewById(RUtils.getRID("t75del"));
				del_btn = convertView
						.findViewById(RUtils.getRID("del_btn"));
				// A single listener is shared by all rows; it identifies the row only through the
				// button's tag.
				del_btn.setOnClickListener(delOnClickListener);
				convertView.setTag(new Object[] { title, time, t75del, del_btn });
			} else {
				Object[] objs = (Object[]) convertView.getTag();
				title = (TextView) objs[0];
				time = (TextView) objs[1];
				t75del = (View) objs[2];
				del_btn = (View) objs[3];
			}

			// Reset on every bind, because a recycled view may have belonged to another position.
			del_btn.setTag(position);

			History history = this.histories.get(position);

			title.setText(history.name);

			time.setText(DateUtil.getMessageTimeStamp(history.saveTime));
			// The delete area is visible only while delete mode is on. GONE also removes its space
			// from the row.
			if (showDelBtn) {
				t75del.setVisibility(View.VISIBLE);
			} else {
				t75del.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	private void newThreadLoadHistory() {

		// Created on the thread that calls this method (onCreate, the main thread), so
		// handleMessage runs there.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				@SuppressWarnings("unchecked")
				final List<History> histories = (List<History>) (msg.obj);
				// A null result is treated like an empty one.
				if (histories != null) {
					adapter.histories.addAll(histories);
				}
				// Checked after the merge, so an empty or null read with an empty adapter shows
				// the no-history toast instead.
				if (adapter.getCount() > 0) {
					adapter.notifyDataSetChanged(); // 更新一下
				} else {
					markNoHistoryList();
				}
			}
		};

		new Thread(new Runnable() {
			public void run() {
				List<History> histories = HistoryUtil
						.readHistories(getExActivity());

				// The what value 0 is ignored by the handler, which reads only msg.obj.
				HandlerUtil.send(handler, 0, histories);
			}
		}).start();
	}

	private void markNoHistoryList() {
		showToast(getRString("fm_history_no_list"));
	}
}
