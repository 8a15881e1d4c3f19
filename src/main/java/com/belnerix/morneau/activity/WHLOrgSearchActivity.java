/*
 * Lets a user find their organization for registration: the typed name is posted to a server, the
 * matches are listed, and the tapped one is posted back. Three inner delegates handle the server
 * replies. The search reply fills the list and may offer an expanded search. The expand reply may
 * refill the list, ask about an international assignment or show a country picker, and each answer
 * posts again into that same delegate. The selection reply opens registration, offers an outside
 * site or shows an error. The parallel arrays orgs, orgId and serviceId, indexed by list row, plus
 * selectedCountryCode and countries, are shared between these steps.
 */
package com.belnerix.morneau.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnerix.morneau.GenericWithDataAsyncDelegate;
import com.belnerix.morneau.data.OnlineAccessUser;
import com.belnerix.morneau.data.OnlineToolsListData;
import com.belnerix.morneau.data.ResultData;
import com.belnerix.morneau.myeapallianz.R;
import com.belnerix.morneau.task.LoggingTask;
import com.belnerix.morneau.task.OnlineToolsGeneralSubmitTask;
import com.belnerix.morneau.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *         Organization search screen
 *         which gets organization IDs from server and
 *         allows user to pick their organization
 */
public class WHLOrgSearchActivity extends OnlineToolsBaseActivity {
    /**
     * Country list kept from the last search reply; the expand delegate falls back to it when its
     * own reply has no CountryDictionary.
     */
    private JSONArray countries;
    /**
     * Parallel to countryStr: the index the country dialog reports maps a shown name to the code
     * that is sent.
     */
    private String[] countryCode;
    private String[] countryStr;

    /**
     * Endpoint for the name search; the other four are reached only through the expand, country,
     * assignment and selection steps.
     */
    public static String URL = "https://onlineaccess.example/WHLService/SearchOrganization";
    public static String URL_EXPAND = "https://onlineaccess.example/WHLService/SelectExpandSearch";
    public static String URL_SELECT_INTERNATION_ASSIGNMENT = "https://onlineaccess.example/WHLService/SelectInternationalAssignment";
    public static String URL_SELECT_COUNTRY = "https://onlineaccess.example/WHLService/SelectCountry";
    public static String URL_SELECT_ORGANIZATION = "https://onlineaccess.example/WHLService/SelectOrganization";

    private OnlineToolsListData[] list;
    private String[] orgs;
    /**
     * orgId, serviceId and orgs are rebuilt together with equal length, so a list row position
     * indexes all three; a serviceId of 0 stands for a ServiceAreaId that came back as JSON null.
     */
    private int[] orgId;
    private int[] serviceId;
    /**
     * Set when a row is tapped, before the selection request, so startNextActivit can hand it to
     * the register screen.
     */
    private String selectedOrgName;
    /**
     * Set only by the country picker and cleared by every successful new search, so a country
     * picked in one expand flow is not sent with results from a later search.
     */
    private String selectedCountryCode;

    @Override
    public boolean verifyFields () {
        return false;
    }

    @Override
    public boolean submitForm () throws Exception {
        return false;
    }

    @Override
    public void startNextActivit () {
        // Called from OrgSelectedDelegate when the server accepts the selection; finish() removes
        // this screen, so Back from registration does not come here.
        Intent i = new Intent(this, WHLRegisterActivity.class);
        i.putExtra("organization_name", selectedOrgName);
        startActivity(i);
        finish();

    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        // Inherited fields are assigned before super.onCreate runs, and setContentView follows it.
        title = getResources().getString(R.string.online_access_org_search_title);
        enableBackButton = true;
        setTitle("Register");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_online_tools_step3);

        EditText et = (EditText) findViewById(R.id.online_access_step3_search);
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction (TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's Search action starts a search; for any other action false is
                // returned so Android keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    handled = true;

                }
                return handled;

            }
        });

        ListView lv = (ListView) findViewById(R.id.online_access_step3_list);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps when no results have loaded yet or the position falls outside the
                // current arrays.
                if (orgId != null && position < orgId.length) {
                    OnlineAccessUser user = OnlineAccessUser.getInstance();
                    user.setOrganizationId(orgId[position]);
                    try {
                        JSONObject o = new JSONObject();
                        // The country code goes only after one was picked in the expand flow;
                        // after a plain search it is null and the key is left out.
                        if (!StringUtil.isNullorEmpty(selectedCountryCode))
                            o.put("CountryCode", selectedCountryCode);
                        o.put("Locale", getString(R.string.online_access_lanugage_code));
                        o.put("OrganizationId", orgId[position]);
                        // A service id of 0 means the server sent none, so the key is omitted
                        // instead of sending 0.
                        if (serviceId[position] != 0)
                            o.put("ServiceAreaId", serviceId[position]);
                        // Stored before the request, because the reply handler reads it only on
                        // success.
                        selectedOrgName = orgs[position];

                        OnlineToolsGeneralSubmitTask task = new OnlineToolsGeneralSubmitTask(WHLOrgSearchActivity.this, new OrgSelectedDelegate(), URL_SELECT_ORGANIZATION, false, false);
                        task.execute(o);
                    } catch (Exception e) {
                        displayAlert(getResString(R.string.general_msg_connecting_to_server_error));
                    }
                }
            }
        });
        // On opening, the search box takes focus and the soft keyboard is requested;
        // populateOrgSearchResult hides it again once results arrive.
        et.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);

        ImageView img = (ImageView) findViewById(R.id.online_access_search_icon);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                search();
            }
        });
        // Records a screen visit through LoggingTask, separately from the search requests.
        LoggingTask logging = new LoggingTask();
        logging.execute("EmployerSearch", "OnlineAccess", LoggingTask.LOGGING_URL);
    }

    /**
     * Empty text only shows a prompt. Otherwise it posts {"OrganizationSearchName": text}, and
     * OrgSearchDelegate handles the reply. The search icon and the keyboard Search action both end
     * up here.
     */
    private void search () {
        EditText et = (EditText) findViewById(R.id.online_access_step3_search);
        String search = et.getText().toString();
        if (StringUtil.isNullorEmpty(search))
            displayAlert(getResString(R.string.onlne_access_enter_org));
        else {
            try {
                JSONObject o = new JSONObject();
                o.put("OrganizationSearchName", search);

                OnlineToolsGeneralSubmitTask task = new OnlineToolsGeneralSubmitTask(WHLOrgSearchActivity.this, new OrgSearchDelegate(), URL, false, false);
                task.execute(o);
            } catch (Exception e) {
                displayAlert(getResString(R.string.general_msg_connecting_to_server_error));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_whlorg_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * An empty array changes nothing, so earlier results and the open keyboard stay. For two
     * entries, the arrays get length 2 and tapping row 1 uses orgs[1], orgId[1] and serviceId[1].
     * A missing required key throws JSONException after the arrays were replaced, and the caller
     * turns that into a processing error alert.
     */
    public void populateOrgSearchResult (JSONArray array) throws Exception {
        int len = array.length();
        if (len > 0) {
            orgId = new int[len];
            serviceId = new int[len];
            orgs = new String[len];
            for (int i = 0; i < len; ++i) {
                orgs[i] = array.getJSONObject(i).getString("OrganizatioName");
                // A null ServiceAreaId is stored as 0, which the click handler treats as absent.
                serviceId[i] = array.getJSONObject(i).isNull("ServiceAreaId") ? 0 : array.getJSONObject(i).getInt("ServiceAreaId");
                orgId[i] = array.getJSONObject(i).getInt("OrganizationId");
            }
            ListView lv = (ListView) findViewById(R.id.online_access_step3_list);

            // The adapter shows orgs in order, which keeps row positions aligned with the parallel
            // arrays.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.rowlayout_simplerow, R.id.rowTextView, orgs);

            lv.setAdapter(adapter);
            EditText et = (EditText) findViewById(R.id.online_access_step3_search);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
    }

    /**
     * Turns Key/Value pairs into codes and display names and shows them in a pick-one dialog; an
     * empty array shows nothing. A choice is recorded in selectedCountryCode and posted as
     * {"Country": code}. The reply goes back through ExpandSearchDelegate, so it can refill the
     * list or ask again.
     */
    public void countryPicker (JSONArray array) throws Exception {
        int len = array.length();
        if (len > 0) {
            countryCode = new String[len];
            countryStr = new String[len];
            for (int i = 0; i < len; ++i) {
                countryCode[i] = array.getJSONObject(i).getString("Key");
                countryStr[i] = array.getJSONObject(i).getString("Value");
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(getString(R.string.pickCountry)).setItems(countryStr, new DialogInterface.OnClickListener() {
                public void onClick (DialogInterface dialog, int which) {
                    try {
                        // Kept for the later organization selection request, where it is sent as
                        // CountryCode.
                        selectedCountryCode = countryCode[which];
                        JSONObject o = new JSONObject();
                        o.put("Country", countryCode[which]);
                        OnlineToolsGeneralSubmitTask task = new OnlineToolsGeneralSubmitTask(WHLOrgSearchActivity.this, new ExpandSearchDelegate(), URL_SELECT_COUNTRY, false, false);
                        task.execute(o);
                    } catch (Exception e) {
                        displayAlert(getResString(R.string.general_msg_connecting_to_server_error));
                    }
                }
            });
            // Show the dialog
            builder.show();
        }
    }

    /**
     * Called when the server says the chosen organization is served elsewhere. An empty or null
     * URL only shows a registration failure alert. Otherwise a dialog offers the site. Both
     * buttons dismiss it and finish this activity, and the positive one first opens the URL with
     * an ACTION_VIEW intent.
     */
    private void launchExternalProviderURL(final String providerURL) {
        if (TextUtils.isEmpty(providerURL)) {
            displayAlert(getString(R.string.RegistrationFailed));
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage(getString(R.string.DedicatedGlobalSite));
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.GoToGlobalSite), new DialogInterface.OnClickListener() {
                @Override
                public void onClick (DialogInterface dialog, int which) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(providerURL));
                    startActivity(i);
                    dialog.dismiss();
                    finish();
                }
            });
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.StayAsGuest), new DialogInterface.OnClickListener() {
                @Override
                public void onClick (DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Shared reply handler for the expand, country and international assignment requests. It first
     * refreshes the list if the reply carries organizations. Then CurrentlyInternationalAssignment
     * is checked before PickCountry, so at most one follow-up prompt appears. Each answer posts
     * again with a new ExpandSearchDelegate, so the exchange repeats until the server sets neither
     * flag.
     */
    class ExpandSearchDelegate implements GenericWithDataAsyncDelegate {

        @Override
        public void taskComplete (ResultData result) {
            // A null result, or a result string equal to ERROR_CONNECTING ignoring case, counts as
            // failure and only shows an alert.
            if (result != null && !ResultData.ERROR_CONNECTING.equalsIgnoreCase(result.getResult())) {
                try {
                    JSONObject o = (JSONObject) result.getData();
                    // OrganizationList is optional here, unlike in the search reply, so a reply
                    // that only asks a question keeps the current list.
                    if (o.has("OrganizationList") && !o.isNull("OrganizationList"))
                        populateOrgSearchResult(o.getJSONArray("OrganizationList"));
                    // getBoolean throws when the key is missing, and the catch below shows a
                    // processing error for that case.
                    if (o.getBoolean("CurrentlyInternationalAssignment")) {
                        AlertDialog alertDialog = new AlertDialog.Builder(WHLOrgSearchActivity.this).create();
                        alertDialog.setMessage(getResString(R.string.interantional_assignment));
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick (DialogInterface dialog, int which) {

                                try {
                                    JSONObject o = new JSONObject();
                                    // Yes and No post the same request and differ only in this
                                    // flag; the reply comes back into this delegate.
                                    o.put("InternationalAssignmentSelected", true);
                                    OnlineToolsGeneralSubmitTask task = new OnlineToolsGeneralSubmitTask(WHLOrgSearchActivity.this, new ExpandSearchDelegate(), URL_SELECT_INTERNATION_ASSIGNMENT, false, false);
                                    task.execute(o);
                                } catch (Exception e) {
                                    displayAlert(getResString(R.string.general_msg_connecting_to_server_error));
                                }

                                dialog.dismiss();
                            }
                        });
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick (DialogInterface dialog, int which) {

                                try {
                                    JSONObject o = new JSONObject();
                                    o.put("InternationalAssignmentSelected", false);
                                    OnlineToolsGeneralSubmitTask task = new OnlineToolsGeneralSubmitTask(WHLOrgSearchActivity.this, new ExpandSearchDelegate(), URL_SELECT_INTERNATION_ASSIGNMENT, false, false);
                                    task.execute(o);

                                } catch (Exception e) {
                                    displayAlert(getResString(R.string.general_msg_connecting_to_server_error));
                                }
                                dialog.dismiss();
                            }
                        });

                        alertDialog.show();
                    } else if (o.getBoolean("PickCountry")) {
                        // The country list in this reply is preferred; otherwise the list kept
                        // from the original search is used.
                        if (o.has("CountryDictionary") && !o.isNull("CountryDictionary"))
                            countryPicker(o.getJSONArray("CountryDictionary"));
                        else
                            countryPicker(countries);
                    }
                } catch (Exception e) {
                    displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
                }
            } else {
                displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
            }
        }
    }

    /**
     * Handles the reply to a tapped organization. The integer Status is mapped to an
     * OrgSelectedResult value. Success moves on to registration. The other named case reads
     * ProviderURL and offers the outside site, and every other status shows a generic error. A
     * missing key or a non-object payload lands in the catch.
     */
    class OrgSelectedDelegate implements GenericWithDataAsyncDelegate {

        @Override
        public void taskComplete (ResultData result) {
            if (result != null && !ResultData.ERROR_CONNECTING.equalsIgnoreCase(result.getResult())) {
                try {
                    JSONObject o = (JSONObject) result.getData();
                    int status = o.getInt("Status");
                    ResultData.OrgSelectedResult orgSelectedResult = ResultData.OrgSelectedResult.valueOf(status);
                    switch (orgSelectedResult) {
                        case SUCCESSFUL:
                            startNextActivit();
                            break;
                        case NOT_SERVICE_BY_SHEPELL_FGI:
                            String url = o.getString("ProviderURL");
                            launchExternalProviderURL(url);
                            break;
                        default:
                            displayAlert("Error registering.  Please try again later");
                            break;
                    }

                } catch (Exception e) {
                    displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
                }
            } else {
                displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
            }
        }
    }

    /**
     * Handles the name search reply. It fills the list, resets the chosen country and keeps the
     * reply's country list for a later picker. If ContainsGlobalContract is true, it offers an
     * expanded search. Because OrganizationList is read first, a reply without it throws before
     * the country state is touched.
     */
    class OrgSearchDelegate implements GenericWithDataAsyncDelegate {

        @Override
        public void taskComplete (ResultData result) {
            if (result != null && !ResultData.ERROR_CONNECTING.equalsIgnoreCase(result.getResult())) {
                try {
                    JSONObject o = (JSONObject) result.getData();
                    populateOrgSearchResult(o.getJSONArray("OrganizationList"));
                    selectedCountryCode = null;
                    // Required here: a missing CountryDictionary throws even though the results
                    // were already shown, and an error alert follows.
                    countries = o.getJSONArray("CountryDictionary");
                    if (o.getBoolean("ContainsGlobalContract")) {
                        AlertDialog alertDialog = new AlertDialog.Builder(WHLOrgSearchActivity.this).create();
                        alertDialog.setMessage(getResString(R.string.expand_org_search));
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.expand), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick (DialogInterface dialog, int which) {
                                OnlineToolsGeneralSubmitTask task = new OnlineToolsGeneralSubmitTask(WHLOrgSearchActivity.this, new ExpandSearchDelegate(), URL_EXPAND, false, false);
                                // The expand request is started with no JSON body, unlike every
                                // other request on this screen.
                                task.execute();
                            }
                        });
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick (DialogInterface dialog, int which) {
                                // Declining only closes the prompt and leaves the current results
                                // in place.
                                dialog.dismiss();
                            }
                        });

                        alertDialog.show();

                    }
                } catch (Exception e) {
                    displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
                }
            } else {
                displayAlert(getResString(R.string.general_msg_connecting_to_server_processing_error));
            }
        }
    }

}
