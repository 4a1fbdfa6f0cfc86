/*
 * Lists the agenda entries for one conference day. newInstance stores the day in the fragment
 * arguments, and onCreate reads it back. onCreateView filters the shared
 * GlobalVar.conferenceAgendaList by that day. It then shows the matches through
 * ConferenceDocListAdapter, or hides the list and shows the "no agenda" text when nothing matches.
 */
package com.example.smartwuhan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.ConferenceDocListAdapter;
import com.bean.ConferenceDoc;
import com.server.GlobalVar;

import java.util.ArrayList;

public class AgenderFragment extends Fragment{
	private ListView listView ;
	private TextView noAgenda;
	private String agenderDay;
	/**
	 * Passing the day through arguments lets it survive fragment recreation, which a constructor
	 * parameter would not.
	 */
	public static Fragment newInstance(String agenderDay){
		AgenderFragment agenderFragment = new AgenderFragment();
		Bundle args = new Bundle();
		args.putString("agenderDay", agenderDay);
		agenderFragment.setArguments(args);
		return agenderFragment;
	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments, the day is "", which matches only entries whose start time is empty
		// or begins with a space.
		agenderDay = getArguments()==null?"":getArguments().getString("agenderDay");
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.conference_agend_list, null);
		listView = (ListView)view.findViewById(R.id.agendaList);
		noAgenda = (TextView)view.findViewById(R.id.noagenda);
		ArrayList<ConferenceDoc> doclist = getDoclistByTime();
		// With an empty result, no adapter is set, and the list is hidden in favour of the
		// placeholder text.
		if(doclist.size()>0){
			ConferenceDocListAdapter adapter = new ConferenceDocListAdapter(getActivity(), doclist);
			listView.setAdapter(adapter);
		}else{
			listView.setVisibility(View.GONE);
			noAgenda.setVisibility(View.VISIBLE);
		}
		return view;
	}
	// Agenda items whose start date (the part before the space) matches this fragment's day
	private ArrayList<ConferenceDoc> getDoclistByTime(){
		ArrayList<ConferenceDoc> docs = new ArrayList<ConferenceDoc>();
		// The shared agenda list must already be filled before this view is created; it is read
		// once here and not refreshed.
		for(int i=0;i<GlobalVar.conferenceAgendaList.size();i++){
			// For "2015-10-20 09:00" this gives "2015-10-20"; a null start time throws here.
			String timeString = GlobalVar.conferenceAgendaList.get(i).getAgendertime().split(" ")[0];
			if(timeString.equals(agenderDay)){
				docs.add(GlobalVar.conferenceAgendaList.get(i));
			}
		}
		return docs;
	}
}
