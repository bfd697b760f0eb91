/*
 * List adapter that turns a list of order records into rows of three bold black text fields: order
 * number, date and amount. It keeps the caller's list itself rather than a copy, so later changes
 * to that list show through. getView reuses recycled row views through a holder stored in each
 * view's tag, so the by-name resource lookups run only when a row is first inflated.
 */
package com.dordetor.softstarsdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class OrderAdapter extends BaseAdapter {
	private LayoutInflater  myInflater;
    private List<OrderData> orders;
    private Context context; 
    public OrderAdapter(Context context, List<OrderData> order) {
        myInflater = LayoutInflater.from(context);
        this.orders = order;
        this.context = context;
    }
	    public int getCount() {
	        return orders.size();
	    }

	    public Object getItem(int position) {
	        return orders.get(position);
	    }

	    /**
	     * Returns the index of the first element equal to the one at position. With distinct
	     * entries this is just position.
	     */
	    public long getItemId(int position) {
	        return orders.indexOf(getItem(position));
	    }

	    private class ViewHolder {
	        TextView txtNumber;
	        TextView txtDate;
	        TextView txtAmount;

	        public ViewHolder(TextView txtNumber, TextView tvDate, TextView mtvAmount) {
	            this.txtNumber = txtNumber;
	            this.txtDate = tvDate;
	            this.txtAmount = mtvAmount;
	        }
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	        ViewHolder holder;
	        // A null convertView means no recycled row exists, so one is inflated from the
	        // list_item layout and its three TextViews are cached in a new ViewHolder.
	        if(convertView==null){
	    		int layout = context.getResources().getIdentifier("list_item", "layout", context.getPackageName());
	            convertView = myInflater.inflate(layout, null);         
	            
	            int orderNumber = context.getResources().getIdentifier("orderNumber", "id", context.getPackageName());
	            int orderDate = context.getResources().getIdentifier("orderDate", "id", context.getPackageName());
	            int orderAmount = context.getResources().getIdentifier("orderAmount", "id", context.getPackageName());
	            holder = new ViewHolder((TextView) convertView.findViewById(orderNumber), (TextView) convertView
	                    .findViewById(orderDate), (TextView) convertView.findViewById(orderAmount));
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
            // Text and style are set on every call because a recycled row still shows the previous
            // order's values.
            holder.txtNumber.setText(orders.get(position).getNumber());
            holder.txtNumber.setTypeface(null, Typeface.BOLD);
            holder.txtNumber.setTextColor(Color.BLACK);
            
            holder.txtDate.setText(orders.get(position).getDate());
            holder.txtDate.setTypeface(null, Typeface.BOLD);
            holder.txtDate.setTextColor(Color.BLACK);
            
	        holder.txtAmount.setText(orders.get(position).getAmount());
	        holder.txtAmount.setTypeface(null, Typeface.BOLD);
	        holder.txtAmount.setTextColor(Color.BLACK);
	        return convertView;
	    }
	}
