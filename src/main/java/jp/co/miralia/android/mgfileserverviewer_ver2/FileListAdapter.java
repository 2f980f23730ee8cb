/*
 * Binds FileListItem rows to a ListView. getView reuses a recycled row view when one is given,
 * otherwise inflates the layout resource passed to the constructor. It then fills the row's
 * ivFileIcon image and txtFileName text from the item at that position in the list handed in.
 */
package jp.co.miralia.android.mgfileserverviewer_ver2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class FileListAdapter extends ArrayAdapter<FileListItem> {
    // リソースID
    private  int mResource;
    // リスト項目
    private List<FileListItem> mItems;
    // レイアウト
    private LayoutInflater mInflater;

    public FileListAdapter(Context context, int resource, List<FileListItem> items) {
        super(context, resource, items);

        // 各インスタンス変数を保存
        this.mResource = resource;
        this.mItems = items;
        this.mInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 指定された行のビュー
        View view;
        // A recycled row already has both child views, so only their contents are replaced below.
        if (convertView != null) {
            view = convertView;
        } else {
            view = mInflater.inflate(mResource, null);
        }

        // 指定された行のデータを取得
        FileListItem item = mItems.get(position);
        // カスタマイズする文言を取得
        Drawable icon = item.getIcon();
        String filename = item.getFileName();

        // 指定された行のアイコンを表示するイメージビュー
        ImageView area_icon = view.findViewById(R.id.ivFileIcon);
        area_icon.setImageDrawable(icon);

        // 指定された行のファイル名を表示するテキストビュー
        TextView name = view.findViewById(R.id.txtFileName); // テキストビューオブジェクトを取得し変数に代入
        name.setText(filename);

        return view;
    }
}
