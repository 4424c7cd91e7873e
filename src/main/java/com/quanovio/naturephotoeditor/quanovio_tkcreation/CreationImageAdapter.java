/*
 * Shows saved image files, given as path strings, in a grid of square cards, each with a thumbnail
 * and four actions: a full-screen zoom dialog, delete, share and set as wallpaper. The adapter
 * keeps the caller's list object rather than a copy, so a delete here removes the entry from that
 * same list. When the last entry is deleted, it makes the activity's static empty-state layout
 * visible, so that activity must have created that view before any delete runs.
 */
package com.quanovio.naturephotoeditor.quanovio_tkcreation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quanovio.naturephotoeditor.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class CreationImageAdapter extends RecyclerView.Adapter {
    private static long KILOBYTE = 1024L;
    private static long MEGABYTE = KILOBYTE * KILOBYTE;
    private static DecimalFormat SIZE_FORMAT = new DecimalFormat("#.##");
    Context context;
    /**
     * The caller's list itself; removals made by the delete action are seen by every other holder
     * of this reference.
     */
    ArrayList<String> paths;

    ArrayList<String> selections = new ArrayList<>();

    SparseBooleanArray checkedItems;

    public CreationImageAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
        this.checkedItems = new SparseBooleanArray(this.selections.size());
    }

    @Override
    public int getItemCount() {
        // One card per path; an empty list yields no cards, and the activity shows its empty state
        // instead.
        return this.paths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because createItemViewHolder is the only place holders are made for this
        // adapter.
        bindItem((CreationViewHolder) viewHolder, position);
    }

    public void bindItem(CreationViewHolder holder, final int position) {
        // A square card half the screen wide, so two fit across the two-column grid: on a 1080 px
        // wide screen each card is 540 by 540 px, with a layout weight of 17.
        int widthPixels = this.context.getResources().getDisplayMetrics().widthPixels;
        holder.cardView.setLayoutParams(new LinearLayout.LayoutParams(widthPixels / 2, widthPixels / 2, 17.0f));
        // Glide decodes the file off the main thread and shows the launcher icon until the image
        // is ready.
        Glide.with(this.context).load(this.paths.get(position)).apply(new RequestOptions().placeholder(R.mipmap.ic_launcher)).into(holder.imageView);
        // Each click builds a new dialog showing the image at full resolution, not the cached
        // thumbnail.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Dialog dialog = new Dialog(CreationImageAdapter.this.context);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.cancel();
                // Hides the status bar while the zoomed image is open.
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dialog.setContentView(R.layout.photoediterstudio_creation_image);
                ImageView imageView = (ImageView) dialog.findViewById(R.id.iv_creationzoom);
                // The zoomed view is a square as wide as the screen, so non-square images are
                // fitted inside it by the view's scale type.
                imageView.setLayoutParams(new LinearLayout.LayoutParams(CreationImageAdapter.this.context.getResources().getDisplayMetrics().widthPixels, CreationImageAdapter.this.context.getResources().getDisplayMetrics().widthPixels, 17.0f));
                // The path is passed as a URI without a scheme, and ImageView decodes it on the
                // main thread when this is set.
                imageView.setImageURI(Uri.parse(CreationImageAdapter.this.paths.get(position)));
                dialog.show();
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CreationImageAdapter.this.context);
                builder.setMessage("Are you sure you want delete this?");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The file is removed from disk first and then from the list; a missing
                        // file is skipped, and the list entry is still removed.
                        File file = new File(CreationImageAdapter.this.paths.get(position));
                        if (file.exists()) {
                            file.delete();
                        }
                        CreationImageAdapter.this.paths.remove(position);
                        // A full rebind refreshes every visible card, so each one captures its new
                        // position in its listeners after the shift.
                        CreationImageAdapter.this.notifyDataSetChanged();
                        // The static layout belongs to the activity, which sets it in onCreate and
                        // clears it in onDestroy.
                        if (CreationImageAdapter.this.paths.size() == 0) {
                            quanovio_MyCreationActivity.noImageLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.cancel();
                    }
                });
                builder.show();
            }
        });
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Shares a file URI built from the path, plus a text line with the app name and
                // package, through the system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_TEXT, CreationImageAdapter.this.context.getResources().getString(R.string.app_name) + " Create By : https://play.google.com/store/apps/details?id=" + CreationImageAdapter.this.context.getPackageName());
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(CreationImageAdapter.this.paths.get(position))));
                CreationImageAdapter.this.context.startActivity(Intent.createChooser(intent, "Share Image using"));
            }
        });
        holder.setWallpaperButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CreationImageAdapter.this.context);
                builder.setMessage("Set image as wallpaper?");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Screen size is read when the user confirms, so it reflects the current
                        // orientation.
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(CreationImageAdapter.this.context);
                        int screenHeight = CreationImageAdapter.this.context.getResources().getDisplayMetrics().heightPixels;
                        int screenWidth = CreationImageAdapter.this.context.getResources().getDisplayMetrics().widthPixels;
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // The whole file is decoded at full size with 4 bytes per pixel, so a
                            // 4000 by 3000 image takes 48,000,000 bytes.
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            // decodeFile returns null if the file cannot be decoded; that is raised
                            // as an IOException, which is logged, and no toast is shown.
                            Bitmap wallpaper = BitmapFactory.decodeFile(CreationImageAdapter.this.paths.get(position), options);
                            if (wallpaper == null) {
                                throw new IOException("Cannot decode " + CreationImageAdapter.this.paths.get(position));
                            }
                            wallpaperManager.setBitmap(wallpaper);
                            // This runs after the wallpaper is set, and passes half the screen
                            // size, for example 540 by 960 on a 1080 by 1920 screen.
                            wallpaperManager.suggestDesiredDimensions(screenWidth / 2, screenHeight / 2);
                            Toast.makeText(CreationImageAdapter.this.context, "Wallpaper Set", Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            // A failure to set the wallpaper is only logged, and the user sees no
                            // message.
                            e.printStackTrace();
                        }
                    }
                });
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.cancel();
                    }
                });
                builder.show();
            }
        });
    }

    public CreationViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        return new CreationViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mycreation_item, viewGroup, false));
    }

    /**
     * Looks up the card and its four views once per inflated item, so binding does not search the
     * layout again.
     */
    public class CreationViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView deleteButton;
        ImageView imageView;
        ImageView setWallpaperButton;
        ImageView shareButton;

        public CreationViewHolder(View view) {
            super(view);
            this.cardView = (CardView) view.findViewById(R.id.cv_main);
            this.imageView = (ImageView) view.findViewById(R.id.iv_creationimage);
            this.deleteButton = (ImageView) view.findViewById(R.id.ic_delete);
            this.shareButton = (ImageView) view.findViewById(R.id.ic_share);
            this.setWallpaperButton = (ImageView) view.findViewById(R.id.ic_set);
        }
    }
}
