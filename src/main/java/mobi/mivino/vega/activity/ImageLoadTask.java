/*
 * Downloads requested images on a background thread into the activity's imageCache, then hands the
 * image at the activity's current index to its handler. A position is fetched only when its cache
 * slot is empty. A path starting with "/" is first resolved through the active server and written
 * back into imagePaths. For the current index the task posts message 7 with the path when a cast
 * channel exists, and message 3 with the decoded bitmap. imagePaths, imageCache, index and handler
 * are all shared with the activity.
 */
package mobi.mivino.vega.activity;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import mobi.mivino.vega.SettingsManager;
import mobi.mivino.vega.api.VegaClient;

class ImageLoadTask extends AsyncTask {
   final VegaImagePlayActivity activity;
   private int appearAnim;
   private int preAnim;
   private long startTime;

   /**
    * preAnim and appearAnim are sent back unchanged as arg1 and arg2 of message 3.
    */
   public ImageLoadTask(VegaImagePlayActivity activity, int preAnim, int appearAnim) {
      this.activity = activity;
      this.preAnim = preAnim;
      this.appearAnim = appearAnim;
   }

   protected Void doInBackground(Integer... positions) {
      for(int i = 0; i < positions.length; ++i) {
         int position = positions[i].intValue();
         // Out-of-range positions are skipped without error, and cancellation is checked before
         // each position is handled.
         if(position >= 0 && position < this.activity.imagePaths.length) {
            if(this.isCancelled()) {
               return null;
            }

            if(this.activity.imageCache[position] == null) {
               try {
                  String url = this.activity.imagePaths[position];
                  // The active server's playImage turns a server path into a URL, using scale 1 on
                  // Honeycomb or later and 2 before. The URL replaces the path so later loads
                  // reuse it. With no active server, nothing is fetched.
                  if(url.startsWith("/")) {
                     VegaClient client = SettingsManager.getInstance().getActiveServer();
                     if(client != null) {
                        double scale;
                        if(BaseActivity.honeycombOrLater) {
                           scale = 1.0D;
                        } else {
                           scale = 2.0D;
                        }

                        url = client.playImage(url, null, scale).url;
                        this.activity.imagePaths[position] = url;
                     } else {
                        url = null;
                     }
                  }

                  if(url != null) {
                     HttpURLConnection connection = (HttpURLConnection)(new URL(url)).openConnection();
                     connection.setRequestMethod("GET");
                     connection.connect();
                     // Only an HTTP 200 response fills the cache; any other code leaves the slot
                     // null, so a later run can try again.
                     if(connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        InputStream input = connection.getInputStream();
                        try {
                           byte[] buffer = new byte[8192];

                           int read;
                           // Copying happens in 8 KB chunks and stops early on cancel; the partial
                           // data is then returned without being cached.
                           while(!this.isCancelled()) {
                              read = input.read(buffer, 0, buffer.length);
                              if(read < 0) {
                                 break;
                              }

                              output.write(buffer, 0, read);
                           }
                        } finally {
                           input.close();
                        }

                        if(this.isCancelled()) {
                           return null;
                        }

                        this.activity.imageCache[position] = output.toByteArray();
                     }
                  }
               } catch (Exception e) {
                  // Any failure is only logged; the position is still handled below with whatever
                  // the cache holds.
                  Log.d("vega", "play.loadImage", e);
               }
            }

            // Only the activity's current index is decoded and shown; the other positions just
            // fill the cache.
            if(position == this.activity.index) {
               // The delay is startTime minus now. Values up to 100 ms are sent at once, and
               // larger ones go through sendMessageDelayed.
               long castDelay = this.startTime - System.currentTimeMillis();
               Message castMessage;
               if(this.activity.castChannel != null) {
                  castMessage = this.activity.handler.obtainMessage(7, this.activity.imagePaths[position]);
                  if(castDelay <= 100L) {
                     this.activity.handler.sendMessage(castMessage);
                  } else {
                     this.activity.handler.sendMessageDelayed(castMessage, castDelay);
                  }
               }

               // imageCache[position] can still be null here if the download failed or was
               // skipped.
               Bitmap bitmap = this.activity.decodeBitmap(this.activity.imageCache[position]);
               long bitmapDelay = this.startTime - System.currentTimeMillis();
               Message bitmapMessage = this.activity.handler.obtainMessage(3, this.preAnim, this.appearAnim, bitmap);
               if(bitmapDelay <= 100L) {
                  this.activity.handler.sendMessage(bitmapMessage);
               } else {
                  this.activity.handler.sendMessageDelayed(bitmapMessage, bitmapDelay);
               }
            }
         }
      }

      return null;
   }

   protected Object doInBackground(Object[] params) {
      // execute passes an Object[], so the Integers are copied into an Integer[].
      return this.doInBackground(Arrays.copyOf(params, params.length, Integer[].class));
   }
}
