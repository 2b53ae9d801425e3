package com.wellarel.wifidas.pad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellarel.util.NetUtil;
import com.wellarel.util.QueueListItem;
import com.calsaro.skyvault.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of one transfer list: an upload or download icon, the file name, the progress in percent
 * of Size and, while the item is not yet finished or failed, a cancel button.
 */
public class QueueAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<QueueListItem> list;
	/**
	 * The worker thread removes items from Env.QueueList at any time, so the rows are drawn from a
	 * copy taken here; QueueList binds a new adapter on every refresh.
	 */
	private ArrayList<QueueListItem> items;

	public QueueAdapter(Context context, List<QueueListItem> items) {
		inflater = LayoutInflater.from(context);
		this.list = items;
		this.items = new ArrayList<QueueListItem>(items);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = inflater.inflate(R.layout.queuelist_row, parent, false);
		}
		final QueueListItem qItem = items.get(position);

		((ImageView) row.findViewById(R.id.QueueList_Icon)).setImageResource(
				qItem.Type == QueueListItem.TYPE_UPLOAD ? R.drawable.row_upload : R.drawable.row_download);
		((TextView) row.findViewById(R.id.QueueList_FileName)).setText(qItem.Name);
		((ProgressBar) row.findViewById(R.id.QueueList_Progress)).setProgress(
				qItem.Size > 0 ? (int) (qItem.Progress * 100 / qItem.Size) : 0);

		Button cancel = (Button) row.findViewById(R.id.QueueList_Cancel);
		boolean done = qItem.Status == QueueListItem.STATUS_FINISH || qItem.Status == QueueListItem.STATUS_FAIL;
		cancel.setVisibility(done ? View.GONE : View.VISIBLE);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// As QueueList.cancelFile: the head of the transmission list is the one the worker
				// is sending, so it is stopped (and filed as failed) rather than only unlisted.
				if (list.indexOf(qItem) == 0) {
					NetUtil.stopTransmission = true;
				}
				list.remove(qItem);
				items.remove(qItem);
				notifyDataSetChanged();
			}
		});
		return row;
	}
}
