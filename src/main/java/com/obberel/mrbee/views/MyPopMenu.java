/*
 * A small dropdown menu that is shown beneath the given image view as soon as it is built. Four
 * entries open Home with an "index" extra of 0 to 3, and tapping the menu's background dismisses
 * it.
 */
package com.obberel.mrbee.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.obberel.mrbee.R;
import com.obberel.mrbee.activity.home.Home;
import com.obberel.mrbee.util.ViewHelper;

public class MyPopMenu implements View.OnClickListener {
    private final PopupWindow popupWindow;
    private Context context;

    public MyPopMenu(Context context, ImageView view) {
        this.context= context;
        View menu = this.initMenuView();
        // The popup is 120 by 120 pixels.
        this.popupWindow = new PopupWindow(menu, 120, 120);

        popupWindow.showAsDropDown(view);
    }

    private View initMenuView() {
        View menuView = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
        RelativeLayout popmenu = (RelativeLayout) menuView.findViewById(R.id.pop_parent);
        LinearLayout home = (LinearLayout)menuView.findViewById(R.id.index);
        LinearLayout seller = (LinearLayout)menuView.findViewById(R.id.seller);
        LinearLayout cart = (LinearLayout)menuView.findViewById(R.id.cart);
        LinearLayout yungou = (LinearLayout)menuView.findViewById(R.id.yungou);

        home.setOnClickListener(this);
        seller.setOnClickListener(this);
        cart.setOnClickListener(this);
        yungou.setOnClickListener(this);
        popmenu.setOnClickListener(this);

        return menuView;
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.pop_parent:
                if (this.popupWindow != null && this.popupWindow.isShowing()){
                    this.popupWindow.dismiss();
                }
                break;
            case R.id.index:
                toShow(0,view);
                break;
            case R.id.seller:
                toShow(1,view);
                break;
            case R.id.cart:
                toShow(2,view);
                break;
            case R.id.yungou:
                toShow(3,view);
                break;

        }
    }

    /**
     * Marks the tapped entry as selected and starts Home through ViewHelper, which needs the
     * context to be an Activity. It then ends the process with System.exit(0).
     */
    private void toShow(int index, View v) {
        Intent intent = new Intent(context,Home.class);
        intent.putExtra("index", index);
        Drawable btnDrawable = context.getResources().getDrawable(R.drawable.pop_selected);
        v.setBackgroundDrawable(btnDrawable);
        ViewHelper.start((Activity)context,intent);
        System.exit(0);
    }
    /**
     * Returns the popup created and shown by the constructor.
     */
    public PopupWindow getMenu() {
        LinearLayout menu = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popmenu, null).findViewById(R.id.menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            LinearLayout view = (LinearLayout) menu.getChildAt(i);
            view.setBackgroundDrawable(null);
        }
        return this.popupWindow;
    }
}
