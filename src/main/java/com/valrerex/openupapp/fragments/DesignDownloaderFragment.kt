/*
 * Downloads one image, requests a randomly chosen font family from the Google Play services font
 * provider, and shows a copy of the image with a line of text drawn over it. The steps are chained
 * through callbacks. onViewCreated shows a non-cancelable progress dialog and queues the Volley
 * request, and the response calls getTypeFace. The font callback then calls
 * createCanvasAndDownload on success or createCanvas on failure. The dialog's message is updated
 * at each stage and dismissed at every end point, including the null-bitmap and network-error
 * paths.
 */
package com.valrerex.openupapp.fragments

import android.app.ProgressDialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import androidx.core.provider.FontRequest
import androidx.core.provider.FontsContractCompat
import androidx.fragment.app.Fragment

import com.android.volley.Response
import com.android.volley.toolbox.ImageRequest
import com.valrerex.openupapp.R
import com.valrerex.openupapp.helper.MySingleton

import kotlin.random.Random

class DesignDownloaderFragment : Fragment() {

    private lateinit var mHandler: Handler
    private lateinit var iv: ImageView
    lateinit var btn: Button
    private lateinit var pd: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_design_downloader, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new thread is started for each created view, and onDestroyView quits its looper, so
        // these two steps must stay paired.
        val handlerThread = HandlerThread("fonts")
        handlerThread.start()
        mHandler = Handler(handlerThread.looper)
        iv = view.findViewById(R.id.downloader_image_view)
        btn = view.findViewById(R.id.downloader_button)

        pd = ProgressDialog(context)
        pd.setCancelable(false)
        pd.setMessage("Downloading image")
        pd.show()

        //fetch image from website
        getBitmap()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view's font thread ends with it.
        mHandler.looper.quitSafely()
    }

    private fun getBitmap() {
        // A max width and height of 0 make Volley decode the image at its full size, without
        // scaling it down.
        val imageRequest = ImageRequest(WEB_URL, { response ->
            Log.e(TAG, "getBitmap: image downloaded")
            if(response != null) {
               getTypeFace(response)
            }else{
                Toast.makeText(context, "Null bitmap received", Toast.LENGTH_SHORT).show()
                pd.dismiss()
            }
        }, 0, 0, null, null) { error ->
            Toast.makeText(context, "volley error $error", Toast.LENGTH_SHORT).show()
            pd.dismiss()
        }

        MySingleton.getInstance(context).addToRequestQueue(imageRequest)

    }

    private fun getTypeFace(bmp: Bitmap){
        pd.setMessage("Getting Typeface")
        //fetch typeface
        val array =  resources.getStringArray(R.array.family_names)
        val familyNames = arrayListOf(*array)
        // Random.nextInt(1, 50) yields 1 to 49, so index 0 is never picked and the array needs at
        // least 50 names; for example, a draw of 7 picks the eighth name.
        val fontName = familyNames[Random.nextInt(1,50)]
        val query = QueryBuilder(fontName).build()

        Log.d(TAG, "Requesting a font. Query: $query")
        // The authority, package and certificate array identify the downloadable-fonts provider,
        // and the query built from fontName selects the family.
        val request = FontRequest(
            "com.google.android.gms.fonts",
            "com.google.android.gms",
            query,
            R.array.com_google_android_gms_fonts_certs
        )
       // mHandler is passed as the handler that carries out the font fetch, which keeps that work
       // on the font thread.
       FontsContractCompat.requestFont(requireContext(), request, object:
            FontsContractCompat.FontRequestCallback() {
            override fun onTypefaceRetrieved(typeface: Typeface) {
               Log.e(TAG, "onTypefaceRetrieved: ${typeface}")
                createCanvasAndDownload(bmp,typeface)
            }

            // On failure the bitmap is still drawn, with the default typeface, so the dialog is
            // dismissed on this path too.
            override fun onTypefaceRequestFailed(reason: Int) {
                Toast.makeText(context, "Request failed", Toast.LENGTH_LONG).show()
                createCanvas(bmp)
            }
        }, mHandler)
    }

    private fun createCanvasAndDownload(bmp: Bitmap, typeface: Typeface){
        pd.setMessage("Setting canvas")
        //create canvas
        Log.e(TAG, "createCanvasAndDownload: bitmap height=${bmp.height} and width= ${bmp.width}")
        // A fresh mutable bitmap is needed because a Canvas can only draw into a mutable bitmap,
        // and the downloaded one is only read.
        val outputBitmap = Bitmap.createBitmap(bmp.width, bmp.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(outputBitmap)
        val paint = Paint()

        // Filling with opaque white first means any transparent pixels of the source show as white
        // once the image is drawn at the origin.
        canvas.drawARGB(255, 255, 255, 255)
        canvas.drawBitmap(bmp, 0f, 0f, null)

        iv.setImageBitmap(outputBitmap)

        paint.color = Color.MAGENTA
        paint.textSize = 100f
        paint.typeface = typeface

        // drawText takes the baseline as y, and here that is the measured text width, so at
        // textSize 100 a string 400 px wide gets a baseline 400 px down and 20 px from the left
        // edge.
        canvas.drawText("Hi Robin", 20f, paint.measureText("Hi robin"), paint)

        // The same bitmap was already set before the text was drawn, and setting it again after
        // drawing shows the finished image.
        iv.setImageBitmap(outputBitmap)
        pd.dismiss()
    }

    private fun createCanvas(bmp: Bitmap){
        pd.setMessage("Setting canvas")
        //create canvas
        Log.e(TAG, "createCanvasAndDownload: bitmap height=${bmp.height} and width= ${bmp.width}")
        val outputBitmap = Bitmap.createBitmap(bmp.width, bmp.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(outputBitmap)
        val paint = Paint()

        canvas.drawARGB(255, 255, 255, 255)
        canvas.drawBitmap(bmp, 0f, 0f, null)

        iv.setImageBitmap(outputBitmap)

        // These steps match createCanvasAndDownload except that the paint keeps its default
        // typeface and the text is white.
        paint.color = Color.WHITE
        paint.textSize = 100f

        canvas.drawText("Hi Robin", 20f, paint.measureText("Hi robin"), paint)

        iv.setImageBitmap(outputBitmap)
        pd.dismiss()
    }



    companion object {
        private const val TAG = "DesignDownloaderFragmen"
        private const val WEB_URL = "https://cdn.example/AugLogo41.jpg"
    }
}
