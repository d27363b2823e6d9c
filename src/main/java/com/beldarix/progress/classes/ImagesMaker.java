/*
 * Fills a container with thumbnails for a list of Image models and opens a full-size viewer when
 * one is tapped. insertImages inflates a row layout and, if asked, wraps it in a horizontal
 * scroller. It then adds one item per image, sized from the image's aspect ratio, and loads each
 * thumbnail with Picasso. Each item keeps its index and the full-size URL list in view tags; the
 * one shared click listener reads them to start ImagesActivity at that index.
 */
package com.beldarix.progress.classes;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.beldarix.progress.R;
import com.beldarix.progress.model.Image;
import com.beldarix.progress.network.BeldaRixClient;
import com.beldarix.progress.ui.activities.ImagesActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ImagesMaker {

    public void insertImages(ViewGroup imagesContainer, List<Image> images, boolean inScroll) {

        // A null or empty list hides the container and adds nothing.
        if (images == null || images.isEmpty()) {
            imagesContainer.setVisibility(View.GONE);
            return;
        }

        imagesContainer.setVisibility(View.VISIBLE);
        Context context = imagesContainer.getContext();

        // Both lists are built from the same images in the same order, so index i points to the
        // same image in them and in images.
        ArrayList<String> smallImagesUrls = getImagesUrls(images, true);
        ArrayList<String> bigImagesUrls = getImagesUrls(images, false);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so this view has no parent until it is added to the scroller or
        // the container below.
        View insideImages = inflater.inflate(R.layout.images_many, null);
        if (inScroll) {
            HorizontalScrollView hsv = new HorizontalScrollView(context);
            hsv.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT)
            );
            hsv.setHorizontalScrollBarEnabled(false);
            hsv.addView(insideImages);
        }
        ViewGroup imagesInnerContainer = (ViewGroup) insideImages.findViewById(R.id.image_many_container);
        for (int i = 0; i < smallImagesUrls.size(); i++) {
            View photoView = inflater.inflate(R.layout.scrool_image_item, null);
            ImageView imageView = (ImageView) photoView.findViewById(R.id.image_item);
            imageView.setLayoutParams(getLayoutParams(images.get(i), imagesContainer.getContext()));

            Picasso.with(context)
                    .load(smallImagesUrls.get(i))
                    .into(imageView);

            // Storing the data in tags lets the one shared listener tell which item was tapped;
            // every item holds a reference to the same full-size URL list.
            photoView.setTag(R.string.image_key_position, i);
            photoView.setTag(R.string.image_key_urls, bigImagesUrls);
            photoView.setOnClickListener(mListener);

            // Inserting at index i keeps the items in the same order as the images list.
            imagesInnerContainer.addView(photoView, i);
        }
        if (inScroll) {
            // the root view here is the wrapping HorizontalScrollView
            imagesContainer.addView(insideImages.getRootView());
        } else {
            // Without scrolling, the row is added to the container directly.
            imagesContainer.addView(insideImages);
        }
    }

    /**
     * A single listener instance serves every item and reads the position and URL list that
     * insertImages stored in the tags.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag(R.string.image_key_position);
            @SuppressWarnings("unchecked")
            ArrayList<String> urls = (ArrayList<String>) view.getTag(R.string.image_key_urls);

            openImageWindow(view.getContext(), position, urls);
        }
    };

    /**
     * Height is fixed at 100dp and width follows the aspect ratio. For example a 1600x900 image
     * gives a ratio of about 1.78; where 100dp is 200px the item becomes 355x200 px after
     * truncation.
     */
    private FrameLayout.LayoutParams getLayoutParams(Image image, Context context) {
        float widthHeightRatio = image.width * 1f / (image.height * 1f);
        float hoverHeight = 100.f;
        float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                hoverHeight, context.getResources().getDisplayMetrics());
        return new FrameLayout.LayoutParams((int) (height * widthHeightRatio), (int) height);
    }

    /**
     * When small is true and the image's m is non-null, m's url is used; otherwise the image's own
     * url is used. Each path is prefixed with the images host and passed through
     * BeldaRixClient.imageUrl, and the output keeps the input order.
     */
    public static ArrayList<String> getImagesUrls(List<Image> images, boolean small) {
        ArrayList<String> imagesUrls = new ArrayList<>(images.size());

        for (Image image : images) {
            String currentImageUrl;
            if (small && image.m != null) {
                currentImageUrl = image.m.url;
            } else {
                currentImageUrl = image.url;
            }
            imagesUrls.add(BeldaRixClient.imageUrl("http://images-host.example/" + currentImageUrl));
        }

        return imagesUrls;
    }

    /**
     * Starts ImagesActivity with the URL list under the key "images" and the selected index under
     * "position".
     */
    public static void openImageWindow(Context context, int selectedPosition, ArrayList<String> urls) {
        Intent imageIntent = new Intent(context, ImagesActivity.class)
                .putStringArrayListExtra("images", urls)
                .putExtra("position", selectedPosition);
        context.startActivity(imageIntent);
    }
}
