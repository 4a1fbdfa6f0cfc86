/*
 * Pages agenda days: each page is an AgenderFragment built from one day string, and the page count
 * is the number of day strings.
 */
package com.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.example.smartwuhan.AgenderFragment;

import java.util.ArrayList;

public class ConferenceAgendaAdapter extends FragmentPagerAdapter{

	private ArrayList<String> agenderDays;

	public ConferenceAgendaAdapter(FragmentManager fm,ArrayList<String> agenderDays) {
		super(fm);
		this.agenderDays = agenderDays;
	}

	@Override
	public Fragment getItem(int position) {
		// Called only when no fragment exists yet for this position.
		return AgenderFragment.newInstance(agenderDays.get(position));
	}

	@Override
	public int getCount() {
		return agenderDays.size();
	}

}
