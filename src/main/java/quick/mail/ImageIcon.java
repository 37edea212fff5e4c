package quick.mail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Cells of ImgList's grid: one image a built-in icon, whose item id is its drawable resource id.
 */
public class ImageIcon extends BaseAdapter {
	Context context;
	int[] icons = { R.drawable.a, R.drawable.b };

	public ImageIcon(Context context) {
		this.context = context;
	}

	public int getCount() {
		return icons.length;
	}

	public Object getItem(int position) {
		return icons[position];
	}

	public long getItemId(int position) {
		return icons[position];
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img = (convertView == null) ? new ImageView(context) : (ImageView) convertView;
		img.setImageResource(icons[position]);
		return img;
	}
}
