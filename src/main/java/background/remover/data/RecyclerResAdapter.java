/*
 * Shows a list of drawable resource IDs as Glide-loaded thumbnails and reports taps on them to a
 * registered listener with the position and resource ID. While the adapter is locked, items after
 * index 7 show an extra overlay view. Calling setUnlocked changes that state and rebinds every
 * item. Each position is its own view type, so holders are only reused for the same position.
 */
package background.remover.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class RecyclerResAdapter  extends RecyclerView.Adapter<RecyclerResAdapter.ViewHolder> {


    private OnItemClickListener listener;
    /**
     * Drawable resource IDs, one per item; the item count and the tapped resource both come from
     * this array's indices.
     */
    private final int[] iconDataset;
    public Context ctx;
   /**
    * When false, positions 8 and up show imageView2; set by the constructor or setUnlocked.
    */
   private boolean isUnlocked=false;
    private View inflatedView = null;

    public RecyclerResAdapter(Context c, int[] data,boolean check) {
        super();
        ctx=c;
        iconDataset = data;
        isUnlocked=check;
        // Works with getItemId, which uses the position itself as the ID.
        setHasStableIds(true);
    }


    public void setListner(OnItemClickListener listner)
    {
        this.listener=listner;
    }

    @Override
    public RecyclerResAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflatedView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_list_item,parent,false);



        return new RecyclerResAdapter.ViewHolder(inflatedView);
    }

    public void setUnlocked(boolean check)
    {
        isUnlocked=check;
        // Rebinds all items so the overlay on positions 8 and up follows the new flag.
        notifyDataSetChanged();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(RecyclerResAdapter.ViewHolder viewHolder, int i) {
        // Only positions 8 onward have the overlay toggled; for example, position 8 shows
        // imageView2 while locked, and positions 0 to 7 keep the layout's default.
        if (i > 7) {
            if (isUnlocked) {
                viewHolder.imageView2.setVisibility(View.GONE);
            } else {
                viewHolder.imageView2.setVisibility(View.VISIBLE);
            }
        }
        // The first three positions hide imageView; the others leave it as inflated.
        if (i == 0 || i == 1 || i == 2) {
            viewHolder.imageView.setVisibility(View.GONE);
        }

        // Loads at 150x150, center-cropped, skipping the disk and memory caches, and shows
        // no_image while loading or if loading fails.
        Glide.with(ctx)
                .load(iconDataset[i])
                .thumbnail(0.8f)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .dontAnimate()
                .override(150,150)
                .centerCrop()
                .placeholder(R.drawable.no_image)
                .error(R.drawable.no_image)
                .into(viewHolder.imageView1);

    }


    @Override
    public int getItemCount() {
        return iconDataset.length;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Giving each position its own view type means a holder is never rebound to a different
     * position, so visibility set on it is not carried over to another item.
     */
    @Override
    public int getItemViewType(int i) {
        return i;
    }



    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView,imageView2;
        public ImageView imageView1 ;
        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            imageView1 = itemView.findViewById(R.id.imageView1);
            imageView2 = itemView.findViewById(R.id.imageView2);

            imageView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the current layout position and the resource ID at that index to the
                    // listener set through setListner.
                    listener.onImageClick(getLayoutPosition(),iconDataset[getLayoutPosition()]);
                }
            });
        }
    }

    public interface OnItemClickListener {


        void onImageClick(int position, int res);
    }


}
