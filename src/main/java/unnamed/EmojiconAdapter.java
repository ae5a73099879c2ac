/*
 * Binds a list or array of TextValue items to rows inflated from one layout and shows each item's
 * value in an EmojiconTextView. A holder is created once per newly inflated row and reused when
 * the row view is recycled.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.List;

public class EmojiconAdapter extends ArrayAdapter<TextValue> {
	public boolean useSystemDefault;

	public EmojiconAdapter(Context context, List<TextValue> list, boolean clsic) {
		super(context, LayoutResIds.emojicon_item, list);
		// Read only when a new row view is inflated, so changing it later affects only rows
		// created afterwards.
		useSystemDefault = clsic;
	}
	public EmojiconAdapter(Context context, TextValue[] list, boolean clsic) {
		super(context, LayoutResIds.emojicon_item, list);
		useSystemDefault = clsic;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if(v == null){
			v = View.inflate(getContext(), LayoutResIds.emojicon_item, null);
			ViewHolder holder = new ViewHolder();
			holder.emojiconText = (EmojiconTextView) v.findViewById(ViewIds2.emojicon_icon);
			holder.emojiconText.setUseSystemDefault(useSystemDefault);
			v.setTag(holder);
		}
		TextValue emoji = getItem(position);
		ViewHolder holder = (ViewHolder) v.getTag();
		holder.emojiconText.setText(emoji.getValue());
		
		return v;
	}
	
	public class ViewHolder{
		public EmojiconTextView emojiconText;
	}
}
