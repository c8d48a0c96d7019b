/*
 * Binds shop items to list rows that show a buy button, a name, a description and an image. Text
 * and images are looked up at bind time by names built from the item's name: the name itself, the
 * name plus "Descr", and the lowercased name plus "image". Bought items get a disabled button
 * labeled as bought, and the others get an enabled button with the item's in-app id in its tag.
 */
package com.welbenor.jeuler.wingymandroidnative;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class ShopAdapter extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	private ArrayList<ShopGoodsInfo.ShopItem> mShopItems;

	public ShopAdapter(Context context, LayoutInflater inflater, ArrayList<ShopGoodsInfo.ShopItem> items) {
		mContext = context;
		mInflater = inflater;
		mShopItems = items;
	}

	@Override
	public int getCount() {
		return mShopItems.size();
	}

	@Override
	public ShopGoodsInfo.ShopItem getItem(int position) {
		return mShopItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Items have no ids of their own, so the position serves as the id.
		return position;
	}

	private class ViewHolder {
		public LinearLayout titleLayout;
		public ImageView imageView;
		public TextView descriptionTextView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.shop_item, null);
			holder = new ViewHolder();
			holder.titleLayout = (LinearLayout)convertView.findViewById(R.id.shop_item_title);
			holder.imageView = (ImageView)convertView.findViewById(R.id.shop_item_image);
			holder.descriptionTextView = (TextView)convertView.findViewById(R.id.shop_item_description);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		ShopGoodsInfo.ShopItem item = getItem(position);
		
		Button buyBtn = (Button)holder.titleLayout.findViewById(R.id.buy_item_button);
		// Both branches set the enabled state and the text, since a recycled row may come from an
		// item in the other state.
		if (item.IsBought()) {
			buyBtn.setEnabled(false);
			buyBtn.setText(R.string.Bought);
		}
		else {
			buyBtn.setEnabled(true);
			buyBtn.setText(item.GetBuyButtonText());
			buyBtn.setTag(item.GetInAppId());
		}
		
		TextView item_name_view = (TextView)holder.titleLayout.findViewById(R.id.shop_item_name);
		item_name_view.setText(DifferentTools.getStringResByName(mContext, item.GetName()));
		
		holder.descriptionTextView.setText(DifferentTools.getStringResByName(mContext, item.GetName() + "Descr"));
		
		// Lowercasing with Locale.ROOT keeps the resource name independent of the device language:
		// a name "Timer" looks up "timerimage".
		int imageResource = DifferentTools.getDrawableResIdByName(mContext, item.GetName().toLowerCase(Locale.ROOT) + "image");
        holder.imageView.setImageResource(imageResource);
			
		return convertView;
	}

}
