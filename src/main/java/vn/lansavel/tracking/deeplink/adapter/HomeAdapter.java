/*
 * Adapts a list of ProductDTO to list rows that show name, price and image, which is loaded
 * asynchronously by the shared ImageLoader. getCount and getItem read the adapter's own list
 * field, which setList replaces. Rows are inflated from list_adapter, and their child views are
 * looked up once and cached in a ViewHolder stored on the row's tag.
 */
package vn.lansavel.tracking.deeplink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import vn.lansavel.deeplink.R;
import vn.lansavel.tracking.deeplink.dto.ProductDTO;

public class HomeAdapter extends ArrayAdapter<ProductDTO> {
    private LayoutInflater inflater;
    private ArrayList<ProductDTO> list;
    private Context mContext;
    private ImageLoader imageLoader = null;
    private DisplayImageOptions displayOptions = null;

    public HomeAdapter(Context context, ArrayList<ProductDTO> values) {
        // Rows come from getView inflating list_adapter, not from the resource id handed to the
        // superclass here.
        super(context, 1, values);
        mContext = context;
        list = values;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        // The options match ActivityTwo's: no placeholder images (resource id 0) and in-memory
        // caching.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(0)
                .showImageForEmptyUri(0)
                .showImageOnFail(0)
                .cacheInMemory(true)
                .build();
    }

    public void setList(ArrayList<ProductDTO> list) {
		this.list = list;
	}

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ProductDTO getItem(int position) {
        return list.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a fresh row pays for inflation and findViewById; a recycled row reuses the holder
        // saved in its tag, so every row must be created by this method.
        if (convertView == null) {
            convertView = inflater
					.inflate(R.layout.list_adapter, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.tvTitle);
			holder.price = (TextView) convertView.findViewById(R.id.tvTitle1);
			holder.image = (ImageView) convertView.findViewById(R.id.imgView);
			convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Fields are rebound on every call, because a recycled row still shows its previous
        // product.
        ProductDTO productDTO = getItem(position);
        holder.title.setText(productDTO.name );
        holder.price.setText(productDTO.price);
        imageLoader.displayImage(productDTO.image, holder.image, displayOptions);

        return convertView;
    }

    private class ViewHolder {
        private TextView title;
        private TextView price;
        private ImageView image;
    }
}
