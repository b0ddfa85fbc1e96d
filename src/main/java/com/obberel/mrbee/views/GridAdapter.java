/*
 * Generic adapter that hands data shape and binding to a DataAdapter: prepare turns the given list
 * into an Object array once, at construction, and handle fills an inflated itemlayout view using
 * the ids array. Besides the standard getView, two overloads inflate a fresh view for one item or
 * position without recycling. append concatenates more items onto the array.
 */
package com.obberel.mrbee.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class GridAdapter extends BaseAdapter {
	
	private Context context;
	private View itemView;
    private int clickTemp = -1;
    private int[] ids;
    private int itemlayout; 
    private Object[] data;
    private DataAdapter adapter;
    /*list为显示的内容,itemlayout为每一项的布局*/
    public GridAdapter(Context context, int itemlayout, int[] ids, Object list, DataAdapter adapter){
    	this.context=context;
    	this.itemlayout = itemlayout;
    	this.ids = ids;
    	this.adapter = adapter;
    	this.data = adapter.prepare(list);
    	
    }
	/**
	 * Inflates a new view on each call and keeps it in itemView, so that field holds only the
	 * latest one; the Object[] passed in goes to handle as a single item.
	 */
	public View getView(Object[] item){
		itemView= LayoutInflater.from(this.context).inflate(itemlayout, null);
		adapter.handle(itemView, this.ids, item);
		return itemView;
	}
	public void append(Object[] list){
		data=concat(data,list);
	}
	/**
	 * Copies first, then second, into a new array: lengths 2 and 3 give a length of 5, with second
	 * starting at index 2.
	 */
	static Object[] concat(Object[] first, Object[] second) {
	  Object[] result = new Object[first.length + second.length];
	  System.arraycopy(first, 0, result, 0, first.length);
	  System.arraycopy(second, 0, result, first.length, second.length);
	  return result;
	}
	@Override
	public int getCount() {
		return data.length;
	}
	@Override
	public Object getItem(int pos) {
		return data[pos];
	}
	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	/**
	 * Reuses convertView when one is given, so handle must set every field it uses.
	 */
	@Override
	public View getView(int pos, View view, ViewGroup group) {
		if(view==null)
			view = LayoutInflater.from(context).inflate(itemlayout, null);
		adapter.handle(view, ids, getItem(pos));
		return view;
		
	}
	
	public View getView(int pos){
		itemView= LayoutInflater.from(this.context).inflate(itemlayout, null);
		adapter.handle(itemView, this.ids, getItem(pos));
		return itemView;
	}

     
     // 选定特定项
     public void setSeclection(int position) {
    	 clickTemp = position;
     }
     /**
      * prepare runs once in the constructor, while handle runs for each view built.
      */
     public interface DataAdapter{
    	 Object[] prepare(Object data);
    	 void handle(View itemview, int[] ids, Object item);
     }
}
