/*
 * Shows one product category, chosen by the "index" argument, as a grid of product types built
 * from Model's parallel arrays, and opens the matching BLE scan screen when an item is tapped.
 */
package com.nordanix.link.mybledemo.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.nordanix.link.mybledemo.R;
import com.nordanix.link.mybledemo.adapter.GridViewAdapter;
import com.nordanix.link.mybledemo.device.Model;
import com.nordanix.link.mybledemo.device.Type;
import com.nordanix.link.mybledemo.ui.adddevice.AudioBleScanActivity;
import com.nordanix.link.mybledemo.ui.adddevice.BleScanActivity;
import com.nordanix.link.mybledemo.util.ActivityUtils;

import java.util.ArrayList;

public class ProTypeFragment extends Fragment {

    private int index;
    private GridViewAdapter adapter;
    private ArrayList<Type> list;
    private Type type;

    private String[][] toolsListProduct;
    private int[][] iconListProduct;
    private String typename;
    private int icon;
    private GridView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_pro_type, null);
        gridView = (GridView) layout.findViewById(R.id.listView);
        Bundle bundle = getArguments();
        // The fragment needs arguments holding an "index" key; a null bundle throws here, and a
        // missing key reads as 0.
        index = bundle.getInt("index");
        // index picks the category in Model's arrays, so it must be in range for toolsList,
        // iconList and both product arrays.
        iconListProduct = Model.iconListProduct;
        toolsListProduct = Model.toolsListProduct;
        typename = Model.toolsList[index];
        icon = Model.iconList[index];
        TextView toptype = layout.findViewById(R.id.toptype);
        toptype.setText(typename);
        GetTypeList();

        adapter = new GridViewAdapter(getActivity(), list);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("TAG", "点击事件");

                // In category 0, the first three items open the BLE scan screen; in category 1,
                // the first item opens the audio BLE scan screen; any other tap does nothing.
                switch (index) {
                    case 0:
                        if (position == 0) {
                            //开启蓝牙设备
                            startBleDevConfig();
                        }
                        if (position == 1) {
                            //开启蓝牙设备
                            startBleDevConfig();
                        }
                        if (position == 2) {
                            //开启蓝牙设备
                            startBleDevConfig();
                        }
                        break;
                    case 1:
                        if (position == 0) {
                            //开启蓝牙设备
                            startAudioBleDevConfig();
                        }
                        break;
                }
            }
        });


        return layout;
    }

    private void GetTypeList() {
        // The item count comes from iconListProduct[index]. toolsListProduct[index] must be at
        // least that long, or the lookup throws.
        list = new ArrayList<Type>();
        //根据当前分类的产品数量确定list的长度
        for (int i = 0; i < iconListProduct[index].length; i++) {
            // Each Type takes its position, its name and its icon from the same slot of the two
            // product arrays.
            type = new Type(i, toolsListProduct[index][i], iconListProduct[index][i]);

            list.add(type);

        }

    }

    //开启蓝牙设备配置
    private void startBleDevConfig() {
        ActivityUtils.gotoActivity(getActivity(), BleScanActivity.class, 0, false);
    }

    //开启蓝牙设备配置
    private void startAudioBleDevConfig() {
        ActivityUtils.gotoActivity(getActivity(), AudioBleScanActivity.class, 0, false);
    }

    //开启wifi配置
    private void startWifiDevConfig() {
        Toast.makeText(getContext(), "待开发", Toast.LENGTH_SHORT).show();
    }

}
