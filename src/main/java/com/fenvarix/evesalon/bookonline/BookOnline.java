/*
 * Runs a three-level drill-down in one ListView. levels keeps the rows loaded for each level, and
 * level says which one is shown. Each tap starts a Load for the next level, which on success trims
 * any deeper levels, stores its rows and shows them. Back re-shows the stored list above without
 * reloading. At the provider level, a tap opens BookConfirm with request code 1, and a RESULT_OK
 * from it finishes this screen.
 */
package com.fenvarix.evesalon.bookonline;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenvarix.evesalon.R;
import com.fenvarix.evesalon.ServerMethod;
import com.fenvarix.evesalon.constants.Globals;
import com.fenvarix.evesalon.constants.ModuleModel;
import com.fenvarix.evesalon.customviews.CustomProgressDialog;
import com.fenvarix.evesalon.header.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Books a service in the app for the logged-in client: a menu category (MENU_CATEGORY_DYN of every
 * Menu module), then one of its services (BOOK_SERVICES), then a provider (BOOK_PROVIDERS); BookConfirm
 * then finds a free time and books. Back returns to the previous list.
 */
public class BookOnline extends Activity {
	Context ctx;
	ListView lv;
	/** 0 categories, 1 services, 2 providers. */
	int level;
	/** The rows {id, label} of each list shown so far. */
	List<List<String[]>> levels = new ArrayList<List<String[]>>();
	String serviceId, serviceName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_list_view);
		ctx = this;
		((Header) findViewById(R.id.header)).setActivityAndTitle(this, "Book Online");
		lv = (ListView) findViewById(R.id.androidlist);
		// The position indexes the shown level's rows, because show built the adapter from that
		// same list in the same order.
		lv.setOnItemClickListener((parent, view, position, id) -> pick(levels.get(level).get(position)));
		// Level 0 ignores the id, so an empty string is passed.
		new Load(0).execute("");
	}

	void pick(String[] row) {
		if (level == 0) {
			new Load(1).execute(row[0]);
		} else if (level == 1) {
			// The chosen service is remembered here because provider rows carry only staff ids and
			// names, while BookConfirm needs the service too.
			serviceId = row[0];
			serviceName = row[1];
			new Load(2).execute(row[0]);
		} else {
			startActivityForResult(new Intent(ctx, BookConfirm.class).putExtra("service_id", serviceId)
					.putExtra("service_name", serviceName).putExtra("staff_id", row[0]).putExtra("staff_name", row[1]), 1);
		}
	}

	void show(int newLevel) {
		level = newLevel;
		List<String> labels = new ArrayList<String>();
		for (String[] row : levels.get(level)) labels.add(row[1]);
		lv.setAdapter(new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, labels));
	}

	@Override
	public void onBackPressed() {
		// Back only swaps the adapter to the stored list above; the deeper rows stay in levels
		// until the next Load trims them.
		if (level > 0) show(level - 1);
		else super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A booking made in BookConfirm ends the flow.
		if (requestCode == 1 && resultCode == RESULT_OK) finish();
	}

	/** Loads the list of one level for the id picked in the level above; the reply's msg if it has none. */
	class Load extends AsyncTask<String, Void, String> {
		final int target;
		final List<String[]> rows = new ArrayList<String[]>();
		ProgressDialog pd;

		Load(int target) {
			this.target = target;
		}

		@Override
		protected void onPreExecute() {
			pd = new CustomProgressDialog(ctx);
			pd.setMessage("Loading..");
			pd.show();
		}

		@Override
		protected String doInBackground(String... id) {
			try {
				if (target == 0) {
					// Categories of every module in Globals.menu are merged in order. "No services
					// found" appears only if all modules answer with empty lists. A bad reply from
					// any one module throws, and the rows from every module are dropped.
					for (ModuleModel module : Globals.menu) {
						JSONArray array = new JSONArray(ServerMethod.getSourceCode(Globals.MENU_CATEGORY_DYN + module.getModule_id() + "/"));
						for (int i = 0; i < array.length(); i++)
							rows.add(new String[]{array.getJSONObject(i).getString("menu_id"), array.getJSONObject(i).getString("menu_title")});
					}
					return rows.isEmpty() ? "No services found" : null;
				}
				// Services and providers replies share one shape, a status, a msg and an array,
				// and differ only in the endpoint and the array's key.
				JSONObject obj = new JSONObject(target == 1 ? ServerMethod.getServices(Globals.BOOK_SERVICES, id[0])
						: ServerMethod.getProviders(Globals.BOOK_PROVIDERS, id[0]));
				if (!obj.getBoolean("status")) return obj.getString("msg");
				JSONArray array = obj.getJSONArray(target == 1 ? "services" : "providers");
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.getJSONObject(i);
					// A service label adds its price in brackets: name "Cut" with price "30" shows
					// as "Cut (30)".
					rows.add(target == 1 ? new String[]{o.getString("service_id"), o.getString("service_name") + " (" + o.getString("price") + ")"}
							: new String[]{o.getString("staff_id"), o.getString("name")});
				}
				return null;
			} catch (JSONException e) {
				e.printStackTrace();
				return "Cannot connect to the server. Please try again later.";
			}
		}

		@Override
		protected void onPostExecute(String error) {
			pd.dismiss();
			// On an error, the shown list and level stay unchanged, so the user can tap again.
			if (error != null) {
				Globals.showAlert(ctx, "Book Online", error);
				return;
			}
			while (levels.size() > target) levels.remove(levels.size() - 1);
			levels.add(rows);
			show(target);
		}
	}
}
