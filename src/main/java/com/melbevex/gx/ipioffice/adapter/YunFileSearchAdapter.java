/*
 * Backs the cloud drive search list. Rows show a folder or file icon, the file name highlighted
 * with the current keyword, and a location prefixed by save type. With 10 or more results, an
 * extra footer row after the last result shows a load prompt chosen from hasMore and
 * isShowLoosenLoad. Callers refresh through notify for a new keyword, which also clears the
 * release prompt, and through notifyMove while dragging. updateHasMore changes the footer state
 * without redrawing. ViewHolder keeps each recycled row's child views.
 */
package com.melbevex.gx.ipioffice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbevex.gx.ipioffice.R;
import com.melbevex.gx.ipioffice.model.MyFileInfo;
import com.melbevex.gx.ipioffice.util.FileUtils;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;

import java.util.List;

/**
 * 云盘模块搜索面板Adapter
 */
public class YunFileSearchAdapter extends BaseAdapter {

    private Context context;
    private List<MyFileInfo> list;
    /**
     * Whether the footer offers more loading or reports that nothing is left.
     */
    private boolean hasMore;
    //搜索关键字
    private String searchContent;
    //是否显示松开加载
    private boolean isShowLoosenLoad;

    public YunFileSearchAdapter(Context context, List<MyFileInfo> list, boolean hasMore) {
        this.context = context;
        this.list = list;
        this.hasMore = hasMore;
    }

    @Override
    public int getCount() {
        // A footer row is added only from 10 results up. For example, 9 results give 9 rows, while
        // 10 results give 11 rows, with position 10 as the footer.
        return list.size() < 10 ? list.size() : list.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Valid only for result positions; the footer's position equals list.size().
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_yunfile_search, null);
            holder.logoView = (ImageView) convertView.findViewById(R.id.img_logo);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.pathView = (TextView) convertView.findViewById(R.id.tv_path);
            holder.pullUpLoadView = (TextView) convertView.findViewById(R.id.tv_pull_up_load);
            holder.lineView = convertView.findViewById(R.id.line);
            // The holder is stored as the tag so recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Result rows only; the footer index equals list.size().
        if (position < list.size()) {
            MyFileInfo info = list.get(position);
            // A zero length marks a folder. A non-empty password picks the locked folder icon, and
            // any other entry gets an icon chosen from its file name.
            if (info.getFileLength() == 0) {
                if (info.getFilePwd() != null && !"".equals(info.getFilePwd())) {
                    holder.logoView.setImageResource(R.drawable.img_yunfile_wenjianjia_encode);
                } else {
                    holder.logoView.setImageResource(R.drawable.img_yunfile_wenjianjia);
                }
            } else {
                holder.logoView.setImageResource(FileUtils.getFileIconRes(info.getFileName()));
            }
            // saveType 0 is my files and 1 is shared. Any other value leaves pathView as the
            // recycled row had it.
            if (info.getSaveType() == 0) {//我的
                if (OfficeTextUtil.isEmpty(info.getFileUrl())) {
                    holder.pathView.setText("我的文件");
                } else {
                    // For example, a fileUrl of docs shows as 我的文件/docs.
                    holder.pathView.setText("我的文件" + "/" + info.getFileUrl());
                }
            } else if (info.getSaveType() == 1) {//共享
                if (OfficeTextUtil.isEmpty(info.getFileUrl())) {
                    holder.pathView.setText("共享文件");
                } else {
                    holder.pathView.setText("共享文件" + "/" + info.getFileUrl());
                }
            }
            // The name is set only while the keyword is not blank; otherwise the row keeps its
            // earlier text.
            if (OfficeTextUtil.isNotBlank(searchContent)) {
                holder.nameView.setText(OfficeTextUtil.highlightByMode(info.getFileName(), null, searchContent, null, 3));
            }
        }

        // The footer hides every part of the row except the prompt. Because rows are recycled, the
        // else branch must restore them.
        if (position == list.size()) {
            holder.logoView.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.GONE);
            holder.pathView.setVisibility(View.GONE);
            holder.lineView.setVisibility(View.GONE);
            holder.pullUpLoadView.setVisibility(View.VISIBLE);
            if (hasMore) {
                // While more can load, the prompt says release or pull up, in the all_top_bg
                // color. Otherwise it says no more data, in black, or is hidden when there are no
                // results.
                if (isShowLoosenLoad) {
                    holder.pullUpLoadView.setText("松开加载");
                } else {
                    holder.pullUpLoadView.setText("上拉加载更多");
                }
                holder.pullUpLoadView.setTextColor(context.getResources().getColor(R.color.all_top_bg));
            } else {
                if (list.size() == 0) {
                    holder.pullUpLoadView.setVisibility(View.GONE);
                } else {
                    holder.pullUpLoadView.setText("无更多数据");
                }
                holder.pullUpLoadView.setTextColor(context.getResources().getColor(R.color.black));
            }

        } else {
            // convertView may be a former footer, so the result parts are shown again and the
            // prompt hidden.
            holder.logoView.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.pathView.setVisibility(View.VISIBLE);
            holder.lineView.setVisibility(View.VISIBLE);
            holder.pullUpLoadView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * 更新搜索关键字并刷新列表
     *
     * @param searchContent 关键字
     */
    public void notify(String searchContent) {
        this.searchContent = searchContent;
        // A new search starts with the pull-up prompt, not the release prompt.
        this.isShowLoosenLoad = false;
        notifyDataSetChanged();
    }

    /**
     * 展示松开加载提示
     *
     * @param isShow 是否显示
     */
    public void notifyMove(boolean isShow) {
        // Switches the footer between release and pull-up text and redraws at once.
        this.isShowLoosenLoad = isShow;
        notifyDataSetChanged();
    }

    public void updateHasMore(boolean hasMore) {
        // No redraw happens here; the new value shows at the next notify or notifyMove.
        this.hasMore = hasMore;
    }

    /**
     * Row view cache; the fields are filled once per inflated row.
     */
    class ViewHolder {
        ImageView logoView;
        TextView nameView, pathView, pullUpLoadView;
        View lineView;
    }
}
