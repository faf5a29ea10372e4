/*
 * Feeds an expandable list whose group headers come from maps carrying "image" and "title".
 * Behaviour is fixed by position: groups 0 and 1 hide the expand arrow, group 2 expands to a text
 * block, and group 3 expands to a settings panel with a Wi-Fi-only switch and a cache-clearing
 * action. Every group reports exactly one child, and positions above 3 return a null child view.
 * The switch writes both the static BaseActivity.onlyWIFI flag and the "onlyWIFI" preference,
 * which requires the context to be a BaseActivity.
 */
package com.minovan.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.cydanex.meitu.R;
import com.minovan.activity.BaseActivity;
import com.minovan.util.PublicTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CallUsListAdapter extends BaseExpandableListAdapter {

	Context context;
	LayoutInflater layoutInflater;
	List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();

	public CallUsListAdapter(Context context, List<Map<String, Object>> datas) {
		this.context = context;
		this.datas = datas;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the group map's "child" entry; childPosition is ignored because each group has
		// one child.
		return datas.get(groupPosition).get("child");
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// Built fresh on every call without reusing convertView. Left padding is converted from
		// 20dp, while top and bottom use 20 raw pixels.
		if (groupPosition == 2) {
			TextView tv = new TextView(context);
			tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			tv.setText(R.string.tgxz_text);
			tv.setTextSize(16);
			tv.setTextColor(context.getResources().getColor(R.color.title_stitle));
			tv.setPadding(PublicTools.dip2px(context, 20), 20, 0, 20);
			return tv;
		}
		
		if (groupPosition == 3) {
			
			// Inflated anew each time. The switch is set from the static flag, so it shows the
			// latest value whenever the child is redrawn.
			convertView = layoutInflater.inflate(R.layout.setting,null);
			ToggleButton wifiToggle = (ToggleButton) convertView.findViewById(R.id.wifiToggle);
			wifiToggle.setChecked(BaseActivity.onlyWIFI);
			wifiToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The static flag takes effect at once for code that reads it, and the
					// preference keeps the choice across restarts.
					BaseActivity.onlyWIFI = isChecked;
					((BaseActivity)context).sp.putBooleanValue("onlyWIFI", isChecked);
				}
			});
			
			TextView clearMemory = (TextView) convertView.findViewById(R.id.clearMemory);
			clearMemory.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Toast.makeText(context, "缓存正在清除中...", Toast.LENGTH_SHORT).show();
					
					// Deletes the "Hgmt" folder under external storage through PublicTools.del
					// inside the click handler. Its boolean result picks the completion or failure
					// message.
					String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Hgmt";
					boolean res = PublicTools.del(path);
					if(res) {
						Toast.makeText(context, "缓存清空完成", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "缓存清空失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			return convertView;
		}
		
		return null;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return datas.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return datas.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.callusgroup, null);

			ImageView groupImage = (ImageView) convertView.findViewById(R.id.groupImg);
			TextView groupName = (TextView) convertView.findViewById(R.id.groupName);
			ImageView groupIndicator = (ImageView) convertView.findViewById(R.id.groupIndicator);
			viewHolder = new ViewHolder();
			viewHolder.groupImage = groupImage;
			viewHolder.groupName = groupName;
			viewHolder.groupIndicator = groupIndicator;

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.groupImage.setImageResource((Integer) datas.get(groupPosition).get("image"));
		viewHolder.groupName.setText((String) datas.get(groupPosition).get("title"));
		// Reset to visible before the group 0/1 check, because a recycled header may come from one
		// of those groups with its arrow gone.
		viewHolder.groupIndicator.setVisibility(View.VISIBLE);

		if (isExpanded) {
			viewHolder.groupIndicator.setImageResource(R.drawable.expandable_open);
		} else {
			viewHolder.groupIndicator.setImageResource(R.drawable.expandable_close);
		}

		if (groupPosition == 0 || groupPosition == 1) {
			viewHolder.groupIndicator.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids equal positions (see getGroupId and getChildId).
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class ViewHolder {
		ImageView groupImage;
		TextView groupName;
		ImageView groupIndicator;
	}
}
