/*
 * Builds the main tab screen: six tabs, each hosting one activity through an intent and shown with
 * a custom indicator that holds a label and an icon. Each addTab call stores the TabHost in
 * General.tabHost, so other code can reach it. Once the tabs are set up, onCreate starts
 * adsActivity as a separate activity on top of them.
 */
package com.lannetia.kisamesajgo;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

public class MenuActivity extends TabActivity {
		
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must come before setContentView, because Android only accepts window features requested
        // before the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tabmain);
              
        setTabs();
        
        Intent intent = new Intent(getApplicationContext(), adsActivity.class);
		startActivity(intent);
    }
	
    private void setTabs()
    {
    	// The call order sets the tab order, and the first tab added is the one shown at start.
    	addTab(getResources().getString(R.string.girisText), R.drawable.tab_home, AnaActivity.class);
    	addTab(getResources().getString(R.string.gruplarText), R.drawable.tab_group, GruplarActivity.class);
    	addTab(getResources().getString(R.string.kisilerText), R.drawable.tab_person, KisilerActivity.class);
    	addTab(getResources().getString(R.string.yenismsText), R.drawable.tab_sms, SMSActivity.class);
    	addTab(getResources().getString(R.string.raporlarText), R.drawable.tab_report, RaporlarActivity.class);
    	addTab(getResources().getString(R.string.ayarlarText), R.drawable.tab_tools, HakkindaActivity.class);
    }

    private void addTab(String label, int drawableId, Class<?> c)
    {
        General.tabHost = getTabHost();
        
        // Create an Intent to launch an Activity for the tab
        Intent intent = new Intent(this, c);
        
        // Initialize a TabSpec for each tab and add it to the TabHost
        TabHost.TabSpec spec = General.tabHost.newTabSpec("tab" + label);  

        TabWidget tabWidget = getTabWidget();
        // Inflated with tabWidget as the parent for layout parameters but not attached to it;
        // adding the tab attaches it.
        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, tabWidget, false);
		       
        TextView title = (TextView) tabIndicator.findViewById(R.id.title);
        title.setText(label);

        ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
        icon.setImageResource(drawableId);
        
        spec.setIndicator(tabIndicator);
        spec.setContent(intent);
        
        General.tabHost.addTab(spec);
    }
}
