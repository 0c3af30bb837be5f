/*
 * Feeds a RecyclerView with a mixed list: String elements become title rows, and every other
 * element is taken as a SnapshotInfo and shown as a square photo tile loaded from its file path.
 * In modify mode each tile shows a check image. Tapping it toggles that position in a sorted set
 * and rebinds the tile, and the caller reads the set back through getSelectedSet. Taps and long
 * taps on a tile are forwarded to AdapterView-style listeners that the caller must set first.
 */
package com.soltetor.camera.device.sound.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.syveren.common.util.AppUtil;
import com.syveren.common.util.StrUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvetec.domain.SnapshotInfo;

import java.util.List;
import java.util.TreeSet;

/*抓拍照片*/

public class SnapshotsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private List<Object> datas;
	private Context context;
	private boolean isModify;
	/**
	 * Holds adapter positions, not items; as a TreeSet it iterates them in ascending order.
	 */
	private TreeSet<Integer> selectedSet;
	private AdapterView.OnItemClickListener onItemClickListener;
	private AdapterView.OnItemLongClickListener onItemLongClickListener;
	private final int TYPE_TITLE = 0x01;
	private final int TYPE_CONTENT = 0x02;

	private int picWidth;


	class PicViewHolder extends RecyclerView.ViewHolder {
		RelativeLayout rlyContent;
		ImageView ivIcon;
		ImageView ivCheck;

		public PicViewHolder(View view) {
			super(view);
			rlyContent = view.findViewById(R.id.rly_content);
			ivIcon = view.findViewById(R.id.iv_icon);
			ivCheck = view.findViewById(R.id.iv_check);
			ivCheck.getLayoutParams().width = picWidth;
			ivCheck.getLayoutParams().height = picWidth;
			ivIcon.getLayoutParams().width = picWidth;
			ivIcon.getLayoutParams().height = picWidth;
		}
	}

	class TitleViewHolder extends RecyclerView.ViewHolder {
		TextView tvTitle;

		public TitleViewHolder(View view) {
			super(view);
			tvTitle = view.findViewById(R.id.tv_title);
		}
	}

	public SnapshotsAdapter(Context context, List<Object> datas, boolean isModify) {
		this.context = context;
		this.datas = datas;
		this.isModify = isModify;
		// Fits three tiles per row after 32 dp of total margin: if dip2px gives 96 px on a 1080 px
		// screen, each tile is (1080 - 96) / 3 = 328 px square.
		picWidth = (AppUtil.getScreenWidth(context) - AppUtil.dip2px(context, 32)) / 3;
		selectedSet = new TreeSet<>();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_TITLE)
			return new TitleViewHolder(
					LayoutInflater.from(context).inflate(R.layout.item_snapshot_title, parent, false));
		else if (viewType == TYPE_CONTENT)
			return new PicViewHolder(
					LayoutInflater.from(context).inflate(R.layout.item_snapshot_pic, parent, false));
		// Unreached through getItemViewType, which only returns the two types above.
		return null;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof TitleViewHolder) {
			((TitleViewHolder) holder).tvTitle.setText((String) datas.get(position));
		} else {
			PicViewHolder picViewHolder = (PicViewHolder) holder;
			SnapshotInfo info = (SnapshotInfo) datas.get(position);
			// 显示图片
			ImageLoader.getInstance().displayImage("file://" + info.path,
					picViewHolder.ivIcon);
			if (isModify) {
				picViewHolder.ivCheck.setTag(position);
				picViewHolder.ivCheck.setVisibility(View.VISIBLE);
				picViewHolder.ivCheck.setSelected(selectedSet.contains(position));
				picViewHolder.ivCheck.setOnClickListener(onCheckClickListener);
			} else {
				// Binding any tile outside modify mode empties the whole selection, so earlier
				// picks are dropped once tiles are rebound after leaving modify mode.
				selectedSet.clear();
				picViewHolder.ivCheck.setVisibility(View.GONE);
			}
			picViewHolder.rlyContent.setTag(position);
			picViewHolder.rlyContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClickListener.onItemClick(null, v, StrUtil.nullToInt(v.getTag()), 0);
				}
			});
			picViewHolder.rlyContent.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Unlike the click, the long click reports the position captured when this
					// tile was bound, and passes the view's id as the id argument.
					onItemLongClickListener.onItemLongClick(null, v, position, v.getId());
					return true;
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		return datas.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Any non-String element is treated as content, so the list must hold only Strings and
		// SnapshotInfo objects or the casts in onBindViewHolder fail.
		if (datas.get(position) instanceof String)
			return TYPE_TITLE;
		else
			return TYPE_CONTENT;
	}

	private View.OnClickListener onCheckClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int pos = StrUtil.nullToInt(v.getTag());
			if (selectedSet.contains(pos)) {
				selectedSet.remove(pos);
			} else {
				selectedSet.add(pos);
			}
			// Rebinding the tile makes onBindViewHolder call setSelected with the updated
			// membership.
			notifyItemChanged(pos);
		}
	};

	public boolean isModify() {
		return isModify;
	}

	/**
	 * Only stores the flag; tiles show or hide the check image when they are next bound.
	 */
	public void setModify(boolean modify) {
		this.isModify = modify;
	}

	public TreeSet<Integer> getSelectedSet() {
		return selectedSet;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public void setOnLongClickListener(AdapterView.OnItemLongClickListener onLongClickListener) {
		this.onItemLongClickListener = onLongClickListener;
	}
}
