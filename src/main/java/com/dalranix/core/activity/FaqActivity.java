/*
 * Shows a list of FAQ entries fetched from a remote service. onCreate binds an empty FaqAdapter to
 * the list. onResumeFirst opens a progress dialog and starts loadFaqRunnable on a new thread,
 * which requests the FAQs for the app key. On success, the result goes to the main-thread handler,
 * which appends it to the adapter, closes the dialog and redraws. On failure, the result code goes
 * to the inherited exHandler.
 */
package com.dalranix.core.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalranix.core.dto.Faq;
import com.dalranix.core.remote.NetResult;
import com.dalranix.core.remote.RemoteAccess;
import com.dalranix.core.utils.AppkeyUtils;
import com.dalranix.core.utils.HandlerUtil;
import com.dalranix.core.utils.RUtils;

import java.util.ArrayList;

public class FaqActivity extends ExActivity{

	/**
	 * Created in onCreate, before onResumeFirst can start the load, so the handler always finds it
	 * set.
	 */
	private FaqAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(getRLayoutID("fm_mjkf_faq"));
		
		ListView list = (ListView) findViewById(getRID("faq_list"));
		
		adapter = new FaqAdapter(this);
		list.setAdapter(adapter);
	}

	@Override
	protected void onResumeFirst() {
		super.onResumeFirst();

		// Only the success branch of the handler closes this dialog.
		showProgressDialog(getRString("fm_loading"));
		
		new Thread(loadFaqRunnable).start();
	}

	final int WHAT_FOR_SUCCESS_LOAD_FAQS = 1;
	
	/**
	 * Built during field initialisation on the main thread, so handleMessage runs there and the
	 * adapter's list is only touched on the UI thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case WHAT_FOR_SUCCESS_LOAD_FAQS: {
					@SuppressWarnings("unchecked")
					ArrayList<Faq> data = (ArrayList<Faq>) msg.obj;
					
					// Appends rather than replaces, so any entries already in the adapter stay in
					// front of the new ones.
					adapter.faqs.addAll(data);
					
					closeProgressDialog();
					adapter.notifyDataSetChanged();
					
					break;
				}
			}
		}
	
	};
	
	/**
	 * Runs on the thread started in onResumeFirst, keeping the blocking network call off the main
	 * thread.
	 */
	private Runnable loadFaqRunnable = new Runnable() {
		
		public void run() {
			String appkey = AppkeyUtils.Get(FaqActivity.this);
			
			final NetResult<ArrayList<Faq>> result = RemoteAccess.loadFaqs(appkey);
			if (result.isSuccess()) {
				HandlerUtil.send(handler, WHAT_FOR_SUCCESS_LOAD_FAQS, result.getResult());
			} else {
				// The failure code travels under message code 4444 to the handler inherited from
				// ExActivity, not to the local handler.
				HandlerUtil.send(FaqActivity.this.exHandler, 4444, result.getCode());
			}
		}
	
	};
	
	/**
	 * FAQ Adapter
	 *
	 */
	static class FaqAdapter extends BaseAdapter {

		/**
		 * Final and changed in place by the handler; getCount and getView read it directly.
		 */
		final ArrayList<Faq> faqs = new ArrayList<Faq>();
		
		LayoutInflater inflater;
		Context context;
		public FaqAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return faqs.size();
		}

		@Override
		public Faq getItem(int position) {
			return faqs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A row view is inflated only when no recycled one is given; its two TextViews are
			// cached in a Holder tag so reuse skips the lookups.
			if (convertView == null) {
				convertView = inflater.inflate(RUtils.getRLayoutID("fm_mjkf_faq_list_entity"), null);
				
				holder = new Holder();
				holder.question = (TextView) convertView.findViewById(RUtils.getRID("question"));
				holder.answer = (TextView) convertView.findViewById(RUtils.getRID("answer"));
				
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
		
			Faq faq = faqs.get(position);
			holder.question.setText(faq.getQuestion());
			// The answer is rendered as HTML, while the question is set as plain text.
			holder.answer.setText(Html.fromHtml(faq.getAnswer()));
			
			return convertView;
		}
		
	}
	
	static class Holder {
		TextView question;
		TextView answer;
	}
	
}
