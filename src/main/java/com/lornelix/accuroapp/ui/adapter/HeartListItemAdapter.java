/*
 * Binds a list of HeartItemBean records to rows that show times, a real or manual marker, an
 * activity icon and three buttons. Rows are recycled through a ViewHolder kept in the view's tag.
 * Each button gets the row's bean as its tag and the one shared listener, so that listener tells
 * rows apart by reading the tag. The listener must be set with setClickListener before rows are
 * drawn, because only getView applies it. getCount and getItem read the stored list directly.
 */
package com.lornelix.accuroapp.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornelix.accuroapp.R;
import com.lornelix.accuroapp.bean.HeartItemBean;

import java.util.ArrayList;

public class HeartListItemAdapter extends ArrayAdapter<HeartItemBean> {
	private static final String TAG = HeartListItemAdapter.class.getSimpleName();
	private ArrayList<HeartItemBean> mDataArray = null;
	private final LayoutInflater mInflater;
	private View.OnClickListener mClickListener = null;
	private Context mContext;
	public HeartListItemAdapter(Context context, ArrayList<HeartItemBean> array) {
		// Resource id 0 is passed because getView inflates its own layout and never uses the
		// superclass's.
		super(context, 0, array);
		mDataArray = array;
		mInflater = (LayoutInflater)context.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
	}

	public int getCount() {
		return mDataArray.size();
	}
	
	/**
	 * The row id is simply the position, so ids change when items move.
	 */
	public long getItemId(int position) {
        return position;
    }
	
	public View.OnClickListener getClickListener() {
		return mClickListener;
	}
	
	/**
	 * Rows that are already drawn keep their old listener until getView binds them again.
	 */
	public void setClickListener(View.OnClickListener mClickListener) {
		this.mClickListener = mClickListener;
	}
	
	public HeartItemBean getItem(int position) {
		return mDataArray.get(position);
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HeartItemBean itemInfo = getItem(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated without a parent, so the root layout's parameters come from the list when
			// the row is attached.
			convertView = mInflater.inflate(R.layout.heart_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.bgLay = (LinearLayout)convertView.findViewById(R.id.bg_lay);
			viewHolder.dateTV = (TextView)convertView.findViewById(R.id.date_text_view);
			viewHolder.classBtn = (Button)convertView.findViewById(R.id.class_btn);
			viewHolder.uploadBtn = (Button)convertView.findViewById(R.id.upload_btn);
			viewHolder.delBtn = (Button)convertView.findViewById(R.id.delete_btn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		if (itemInfo != null) {
			// Any exception during binding is only logged, which can leave a recycled row showing
			// its previous item's contents.
			try {
				viewHolder.classBtn.setTag(itemInfo);
				viewHolder.classBtn.setOnClickListener(mClickListener);
				viewHolder.uploadBtn.setTag(itemInfo);
				viewHolder.uploadBtn.setOnClickListener(mClickListener);
				viewHolder.delBtn.setTag(itemInfo);
				viewHolder.delBtn.setOnClickListener(mClickListener);
				// items with a positive ID get a plain background, all others are grayed out
				int itemId = 0; 
				try {
					// A non-numeric id leaves it at 0, so the row is grayed out.
					itemId = Integer.parseInt(itemInfo.getHeartItemId());
				} catch (Exception e) {}
				// The end-time part is the text after its first space, or the whole string if it
				// has no space. For a start of "S", a real record and an end of "day 10:30", the
				// text is "S\nR    10:30".
				String showDate = itemInfo.getStrStartTime() + "\n";
				if(itemInfo.getIsRealData() == 1) {
					showDate += "R    ";
				} else {
					showDate += "M    ";
				}
				String showEndTime = itemInfo.getStrEndTime().substring(itemInfo.getStrEndTime().indexOf(" ")+1);
				showDate += showEndTime;
				viewHolder.dateTV.setText(showDate);
				// Only the first row's text is blue.
				if (position == 0) {
					viewHolder.dateTV.setTextColor(Color.BLUE);
				} else {
					viewHolder.dateTV.setTextColor(Color.BLACK);
				}
				
				if (itemId  > 0) {
					viewHolder.bgLay.setBackgroundColor(Color.TRANSPARENT);
				} else {
					viewHolder.bgLay.setBackgroundColor(Color.LTGRAY);
				}
				// Levels 1 to 5 pick an activity icon, and any other level shows the act_no icon.
				switch (itemInfo.getActLevel()) {
				case 1:
					viewHolder.classBtn.setBackgroundResource(R.drawable.act_walking);
					break;
				case 2:
					viewHolder.classBtn.setBackgroundResource(R.drawable.act_running);
					break;
				case 3:
					viewHolder.classBtn.setBackgroundResource(R.drawable.act_biking);
					break;
				case 4:
					viewHolder.classBtn.setBackgroundResource(R.drawable.act_climbing);
					break;
				case 5:
					viewHolder.classBtn.setBackgroundResource(R.drawable.act_group);
					break;
				default:
					viewHolder.classBtn.setBackgroundResource(R.drawable.act_no);
					break;
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
		return convertView;
	}
	
	private static class ViewHolder {
		LinearLayout bgLay;
		TextView dateTV;
		Button classBtn;
		Button uploadBtn;
		Button delBtn;
	}
}
