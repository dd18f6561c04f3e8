/*
 * Lets the player pick a payment method from a list shown in a DialogFragment. show stores the
 * caller's list and listener on a new fragment, and onCreateView builds the list with the inner
 * PayMethodListAdapter, which reads that same list for counts, items and rows. A tap passes the
 * chosen PayMethod to the listener and closes the dialog.
 */
package com.game.sdk.ui.activities.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.game.sdk.app.UGApplicationWrapper;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.PayMethod;

import java.util.ArrayList;
import java.util.List;

public class PayListDialog extends DialogFragment {
    /**
     * Never null on an instance made by show. The adapter and the click handler both index into
     * this one list.
     */
    private List<PayMethod> methods;
    private PayMethodChangedListener changeListener;
    private ListView listView;
    private PayMethodListAdapter listAdapter;

    public static void show(Activity act, List<PayMethod> methods, PayMethodChangedListener lis) {
        PayListDialog dialog = new PayListDialog();
        // A null list becomes an empty one, so the adapter's size and get calls always have a list
        // and the dialog opens with no rows.
        dialog.methods = methods == null ? new ArrayList<PayMethod>() : methods;
        dialog.changeListener = lis;
        dialog.show(act.getFragmentManager(), "PayListDialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rebuilt by the system (e.g. on rotation) without its methods and listener: it goes
        // without showing, and the pay button opens a new list.
        if (methods == null) {
            // setShowsDialog(false) keeps the fragment from showing a dialog for a view that is
            // never built, and dismissAllowingStateLoss still removes it after state has been
            // saved.
            setShowsDialog(false);
            dismissAllowingStateLoss();
            return null;
        }
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(ResourceUtils.getResourceID(getActivity(), "R.layout.ug_pay_methods_dialog"), container);
        listView = view.findViewById(ResourceUtils.getResourceID(getActivity(), "R.id.ug_pay_list"));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the same list the adapter renders, so the picked row matches
                // the item passed on.
                PayMethod item = methods.get(i);
                if (changeListener != null) {
                    changeListener.onPayMethodChanged(item);
                }

                // The listener runs first, then the dialog closes.
                closeSelf();
            }
        });

        listAdapter = new PayMethodListAdapter(getActivity());
        listView.setAdapter(listAdapter);
        return view;
    }

    /**
     * Errors from dismiss are printed and otherwise ignored, so a tap never crashes on close.
     */
    private void closeSelf() {
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface PayMethodChangedListener {
        public void onPayMethodChanged(PayMethod method);
    }

    class PayMethodListAdapter extends BaseAdapter {

        private Context context;

        public PayMethodListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return methods.size();
        }

        @Override
        public Object getItem(int position) {
            return methods.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MethodItemCache itemHolder = null;

            // Rows are reused. A new row is inflated and its two views are cached in a
            // MethodItemCache tag, while a recycled row takes the cached views and skips the
            // lookups.
            if (convertView == null) {
                // The inflater comes from the application context, not from the dialog's activity.
                LayoutInflater layoutInflater = (LayoutInflater) UGApplicationWrapper.getCurrApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(ResourceUtils.getResourceID(context, "R.layout.ug_pay_method_item"), null);
                itemHolder = new MethodItemCache();
                itemHolder.txtName = convertView.findViewById(ResourceUtils.getResourceID(context, "R.id.ug_pay_method_name"));
                itemHolder.imgIcon = convertView.findViewById(ResourceUtils.getResourceID(context, "R.id.ug_pay_icon"));
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (MethodItemCache) convertView.getTag();
            }

            PayMethod method = methods.get(position);
            itemHolder.txtName.setText(method.getName());
            // The icon resource name is built from the method code: getMethod() returning "card"
            // looks up R.drawable.ug_icon_card.
            itemHolder.imgIcon.setImageResource(ResourceUtils.getResourceID(context, "R.drawable.ug_icon_" + method.getMethod()));
            return convertView;
        }

        class MethodItemCache {
            public ImageView imgIcon;
            public TextView txtName;
        }
    }
}
