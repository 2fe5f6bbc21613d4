/*
 * Loads service entries over the network once the view is created. onViewCreated hides the list
 * and calls getData, which puts a POST on the queue shared through MySingleton. On success the
 * response's "result" array is parsed into newServicesData, and setupRecyclerView then shows the
 * list and removes the progress bar. A JSON failure and a network failure both hide the progress
 * bar and show a toast, leaving the list hidden.
 */
package com.valrerex.openupapp.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.valrerex.openupapp.R
import com.valrerex.openupapp.adapters.NewServicesRecyclerAdapter
import com.valrerex.openupapp.helper.MySingleton
import com.valrerex.openupapp.model.NewServiceData
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Posts one request for service entries and shows them in the list. The progress bar stays up
 * until the request answers.
 */
class NewServicesFragment : Fragment() {

    /**
     * Both views are assigned in onViewCreated, and the request listeners read them, so getData
     * must only run after that assignment.
     */
    lateinit var recyclerView: RecyclerView
    lateinit var progress: ProgressBar

    // Service entries parsed from the response
    val newServicesData = ArrayList<NewServiceData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_new_services, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView = view.findViewById(R.id.new_services_fragment_recycler_view)
        progress = view.findViewById(R.id.new_services_fragment_progress_bar)

        // The list stays hidden until setupRecyclerView makes it visible, so only the progress bar
        // shows while loading.
        recyclerView.visibility = View.GONE

        getData()
    }

    private fun getData() {
        val url: String =
            "https://dash.service-portal.example/v1/serviceMagic/readAll?token=YOUR_API_TOKEN"

        // An anonymous subclass is used so getParams can be overridden; for a POST, Volley sends
        // those params form-encoded in the request body.
        val stringRequest: StringRequest =
            object : StringRequest(Method.POST, url,
                Response.Listener { response: String? ->
                    try {
                        Log.d(TAG, "getData: Response= $response")
                        // Text that is not valid JSON throws JSONException here and lands in the
                        // catch below.
                        var jsonObject = JSONObject(response)

                        // A missing "result" key, or a value that is not an array, also throws and
                        // ends parsing.
                        var data = jsonObject.getJSONArray("result")
                        newServicesData.clear()

                        for (i in 0 until data.length()){
                            val currentObject = data.getJSONObject(i)

                            val contentType = currentObject.getString("contentType")
                            // Access the imgSrcLink from the array
                            // as well as the actionUrl
                            val imgSrcData: JSONArray = currentObject.getJSONArray("imgSrcLinkMaster")
                            val actionUrlData: JSONArray = currentObject.getJSONArray("buttonActionMaster")

                            val imgSrcLinkMaster = mutableListOf<String>()
                            val buttonActionMaster = mutableListOf<String>()

                            // The loop runs over the image array's length and pairs image j with
                            // action j. With three image links, three of each are collected.
                            for (j in 0 until imgSrcData.length()){
                                // toString turns non-string elements into text, so the number 5
                                // becomes "5".
                                imgSrcLinkMaster.add(imgSrcData.get(j).toString())
                                buttonActionMaster.add(actionUrlData.get(j).toString())
                            }

                            // The list was cleared above, so another call replaces the entries
                            // already held.
                            newServicesData.add(
                                NewServiceData(
                                    contentType,
                                    imgSrcLinkMaster,
                                    buttonActionMaster
                                )
                            )
                            Log.e(TAG, "getData: New Services data= $newServicesData")
                        }

                        // Runs once, after every entry has been parsed, and builds a fresh adapter
                        // on each call.
                        setupRecyclerView()
                    } catch (e: JSONException) {
                        Log.e(TAG, "getData: JSON Exception $e")
                        // Entries added before the failing one stay in newServicesData, but the
                        // list remains hidden.
                        progress.visibility = View.GONE
                        Toast.makeText(context, "JSON Exception $e", Toast.LENGTH_SHORT).show()
                    }
                },
                Response.ErrorListener { error: VolleyError? ->
                    Log.d(
                        TAG,
                        "getData: Volley error= $error"
                    )
                    progress.visibility = View.GONE
                    // Every Volley error, including timeouts and HTTP error codes, gets this same
                    // message.
                    Toast.makeText(context, R.string.all_internet_slow, Toast.LENGTH_SHORT).show()
                }) {
                @Throws(AuthFailureError::class)
                override fun getParams(): MutableMap<String, String> {
                    val params: MutableMap<String, String> = HashMap()
                    // The values are fixed, so every call sends the same page and limit.
                    params["active"] = "true"
                    params["page"] = "1"
                    params["limit"] = "5"
                    return params
                }
            }
        // The request runs asynchronously, and the listeners above are called later with the
        // result.
        MySingleton.getInstance(context).addToRequestQueue(stringRequest)
    }

    private fun setupRecyclerView(){
        val adapter = NewServicesRecyclerAdapter(context, newServicesData)
        // The layout manager is set here, just before the first adapter, rather than when the view
        // is created.
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        recyclerView.visibility = View.VISIBLE
        progress.visibility = View.GONE
    }

    companion object {
        private const val TAG = "NewServicesFragment"
    }
}
