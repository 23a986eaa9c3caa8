/*
 * Adapter that renders an array of guild members as list rows. Each row view is inflated once,
 * gets a ListViewHolder stored as its tag, and is refilled by fillHolder for whichever position it
 * is reused for. Name colour comes from getClassColorRes and rank weight from the member's guild
 * rank. A null member array yields an empty list.
 */
package com.syratec.android.wow.actguild;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.R;
import com.syratec.wow.metier.Guild;

public class MemberListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Guild.Membre[] memberList;
	private Context context;

	public MemberListAdapter(Context context, Guild.Membre[] memberList) {
		this.memberList = memberList;
		setContext(context);
	}

	/**
	 * The inflater is built from the given context, while only the application context is kept for
	 * later resource lookups in fillHolder.
	 */
	public void setContext(Context context) {
		mInflater = LayoutInflater.from(context);
		this.context = context.getApplicationContext();
	}

	public Context getContext() {
		return context;
	}

	private int getViewHolderResourceId() {
		return R.layout.cell_guild_member_list;
	}

	@Override
	public int getCount() {
		return memberList == null ? 0 : memberList.length;
	}

	@Override
	public Object getItem(int position) {
		// Positions must lie below getCount; the array is indexed directly.
		return memberList[position];
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, so ids stay meaningful only while the array is
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any exception while inflating or filling is logged rather than propagated, and the view
		// is returned as it stands.
		try {
			ListViewHolder holder;
			
			if (convertView == null) {
				convertView = mInflater.inflate(getViewHolderResourceId(), null);
				// Creates a ViewHolder and store references to the children views
				holder = makeHolder(convertView);
				// Associate the holder with the view for later lookup.
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the children views.
				holder = (ListViewHolder) convertView.getTag();
			}
			
			fillHolder(holder, position);
			
		} catch (Exception e) {
			CLog.e(e);
		}
		return convertView;
	}

	private ListViewHolder makeHolder(View convertView) {
		return new ListViewHolder(convertView);
	}

	/**
	 * Maps class numbers 1 to 11 to their colour resources; any other number, such as 0 or 12,
	 * falls back to class 10's colour.
	 */
	public static int getClassColorRes(int classNumber){
        switch (classNumber) {
        case 1:
            return R.color.wow_class_1;
        case 2:
            return R.color.wow_class_2;
        case 3:
            return R.color.wow_class_3;
        case 4:
            return R.color.wow_class_4;
        case 5:
            return R.color.wow_class_5;
        case 6:
            return R.color.wow_class_6;
        case 7:
            return R.color.wow_class_7;
        case 8:
            return R.color.wow_class_8;
        case 9:
            return R.color.wow_class_9;
        case 10:
            return R.color.wow_class_10;
        case 11:
            return R.color.wow_class_11;
        }
		return R.color.wow_class_10;
	}
	
	private void fillHolder(ListViewHolder holder, int position) {
		Guild.Membre membre = memberList[position];
		holder.nom.setText(membre.getName());
        holder.nom.setTextColor(context.getResources().getColor(getClassColorRes(membre.getClassNumber())));
        
        // Class and race names joined by one space, e.g. class "Mage" and race "Human" give "Mage
        // Human".
        holder.classrace.setText(String.format("%s %s", membre.getClassName(), membre.getRaceName()));
        holder.level.setText(Integer.toString(membre.getLevel()));
        holder.rank.setText(membre.getGuildRankName());
        // Rank 0 is shown bold and every other rank in normal weight.
        holder.rank.setTypeface(Typeface.defaultFromStyle(membre.getGuildRank() != 0 ? Typeface.NORMAL : Typeface.BOLD));
        holder.achievements.setText(Integer.toString(membre.getAchievements()));
	}
	
	/**
	 * List view holder.
	 */
	private static class ListViewHolder {
		/**
		 * References to a row's five text views, looked up once in the constructor so recycled
		 * rows skip findViewById.
		 */
		TextView nom;
		TextView classrace;
		TextView level;
		TextView rank;
		TextView achievements;

		public ListViewHolder(View convertView) {
			nom = (TextView) convertView
					.findViewById(R.id.guild_member_name);
			classrace = (TextView) convertView
					.findViewById(R.id.guild_member_class);
			level = (TextView) convertView
					.findViewById(R.id.guild_member_level);
			rank = (TextView) convertView
					.findViewById(R.id.guild_member_rank);
			achievements = (TextView) convertView
					.findViewById(R.id.guild_member_achievements);
		}
	}
}
