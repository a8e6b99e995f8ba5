/*
 * Backs a list of file rows. It keeps the full file list, a name-filtered copy that the list
 * actually shows, and one Boolean check per shown row, and builds each row's views from them.
 * setFileList and filterByName rebuild the shown list and clear every check, and setOrderModeType
 * sorts both lists. Checks are indexed by position in the shown list, so any change to that list
 * must keep mCheckBoxStatus the same length and order. Row buttons and checkbox events go to a
 * Callback; buttons act only in MODE_NORMAL, and checkboxes appear only in other select modes on
 * selectable rows.
 */
package com.tutk.kalaySmartHome.KalayBox;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tutk.common.FileInfo;
import com.tutk.common.utility.UiUtilities;
import com.tutk.common.utility.Utils;
import com.tutk.smarthome.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileListAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener{

	/**
	 * Icon drawables shared by every adapter and by the static onChangeIcon. onInitBasicIcon fills
	 * each field only while it is null, so the first Context supplies them and the same Drawable
	 * instances are set on all rows.
	 */
	public static Drawable sFileIconFolderDrawable = null;
	public static Drawable sFileIconFolderDisableDrawable = null;
	public static Drawable sFileIconPicDrawable = null;
	public static Drawable sFileIconDocDrawable = null;
	public static Drawable sFileIconAudioDrawable = null;
	public static Drawable sFileIconVideoDrawable = null;
	public static Drawable sFileIconTxtDrawable = null;
	public static Drawable sFileIconPdfDrawable = null;
	public static Drawable sFileIconExcelDrawable = null;
	public static Drawable sFileIconPptDrawable = null;
	public static Drawable sFileIconWordDrawable = null;
	public static Drawable sFileIconSdCardDrawable = null;
	public static Drawable sFileIconUsbDrawable = null;

	/**
	 * One listener serves all thumbnail loads. When a load completes it reads the ImageView's tag
	 * to decide whether to keep the loaded bitmap.
	 */
	private static SimpleImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	private final Context mContext;
	private final LayoutInflater mInflater;
	/**
	 * Full list from the last setFileList, kept in the current sort order so a later filter starts
	 * from sorted data.
	 */
	private List<FileInfo> mFileList = new ArrayList<FileInfo>();
    /**
     * Rows actually shown. getCount, getItem, getView and the selection methods all index into
     * this list, not into mFileList.
     */
    private List<FileInfo> mFilteredFileList = new ArrayList<FileInfo>();
	/**
	 * Check state per shown row, with the same length and order as mFilteredFileList. getView,
	 * getSelectList and onCheckedChanged read it by position.
	 */
	private List<Boolean> mCheckBoxStatus  = new ArrayList<Boolean>();
	private Callback mCallback;
	
	
	/**
	 * Sort reapplied by setFileList; setOrderModeType only ever stores ORDER_BY_NAME or
	 * ORDER_BY_TIME here.
	 */
	private ModeType mOrderModeType = ModeType.ORDER_BY_TIME;
    /**
     * getView and the click handlers test only for MODE_NORMAL (checkboxes hidden, buttons
     * active), while setAllSelect runs only in MODE_MULTI_SELECT.
     */
    public ModeType mSelectModeType = ModeType.MODE_NORMAL;
    /**
     * Last text given to filterByName, reapplied when setFileList loads a new list; null means no
     * filter.
     */
    private String mFilterText = null;
    /**
     * True only while setAllSelect runs, and onCheckedChanged ignores events during that span.
     */
    private boolean mAllSelect = false;
    /**
     * When true, the auto-dismiss timer in ShowDialog leaves the dialog open once and then resets
     * the flag.
     */
    private boolean btn_dismiss = false;
    private boolean OnlyOneShow = true;
    /**
     * Most rows a user may check by tapping; onCheckedChanged refuses any check that would go past
     * it.
     */
    private int LimitNumber = 5;

    
    /**
     * Loads the shared icons up front so getView and onChangeIcon can set them without a null
     * test.
     */
    public FileListAdapter(Context context) {
    	mContext = context;
        mInflater = LayoutInflater.from(mContext);
        onInitBasicIcon(context);
    }

    /**
     * Order matters here: the new list is filtered with the kept text, then both lists are sorted,
     * and only then are the checks reset, so the all-false check list matches the final row order.
     * A null list leaves the adapter empty but keeps the filter text for the next load.
     */
    public void setFileList(List<FileInfo> fileList) {
    	mAllSelect = false;
        mFileList.clear();
        mFilteredFileList.clear();
    	if(fileList!=null){
    		mFileList.addAll(fileList);
        	filterByName(mFilterText);
    	}
        setOrderModeType(mOrderModeType);
        seSetCheckBoxStatus();
        notifyDataSetChanged();
    }

    /**
     * Returns the shown list itself, filtered and sorted, not a copy.
     */
    public List<FileInfo> getFileList() {
        return mFilteredFileList;
    }

    /**
     * Rebuilds the check list as one false per shown row, which clears every selection.
     */
    private void seSetCheckBoxStatus(){
        mCheckBoxStatus.clear();
        for(int i=0; i<mFilteredFileList.size(); i++){
        	mCheckBoxStatus.add(false);
        }
    }

    /**
     * Acts as a toggle in MODE_MULTI_SELECT only. If every selectable row is already checked, it
     * clears them all; otherwise it checks every selectable row. For example, rows [file checked,
     * camera, file unchecked] make checkAllSelect false, so the result is [true, false, true].
     * LimitNumber is not applied here, and mCallback must already be set.
     */
    public void setAllSelect(){
        if (mSelectModeType == ModeType.MODE_MULTI_SELECT) {
            mAllSelect = true;

            if(checkAllSelect()){
            	for(int i=0; i<mCheckBoxStatus.size(); i++){
            		mCheckBoxStatus.set(i, false);
            	}
            }else{
            	// Rows that getView gives no checkbox (camera entries, status 0) stay unchecked.
            	for(int i=0; i<mCheckBoxStatus.size(); i++){
            		mCheckBoxStatus.set(i, isSelectable(mFilteredFileList.get(i)));
            	}
            }
            // Rows are rebound later, and getView detaches each box's listener before setChecked,
            // so the new states do not echo back through onCheckedChanged.
            notifyDataSetChanged();
            mAllSelect = false;
            mCallback.onCheckBoxChangeRequest();
        }
    }

    /**
     * Returns true for an empty list. Rows that cannot be selected are not counted.
     */
    private boolean checkAllSelect(){
    	// Example: checks [true, false] where the second row is a camera entry. The false is
    	// skipped as unselectable, so the result is true.
    	for(int i=0; i<mCheckBoxStatus.size(); i++){
    		if(!mCheckBoxStatus.get(i) && isSelectable(mFilteredFileList.get(i)))
    			return false;
    	}
    	return true;
    }

    /**
     * Type 1000 is a camera entry, status 0 cannot be selected.
     */
    private static boolean isSelectable(FileInfo fileInfo){
    	return fileInfo.mFileType != 1000 && fileInfo.mStatus != 0;
    }

    /**
     * Appends only to the shown list, unsorted, with an unchecked state. mFileList stays unchanged.
     */
    public void onAddFileInfo(FileInfo mFileInfo) {
    	mFilteredFileList.add(mFileInfo);
    	mCheckBoxStatus.add(false);
    	notifyDataSetChanged();
    }


    //-------------------------------------------------------
    // Order by mode
    //-------------------------------------------------------

    public ModeType getOrderModeType() {
        return mOrderModeType;
    }

    /**
     * Any mode change clears every check, so a selection never carries over into normal mode or
     * into a new select session.
     */
    public void setSelectModeType(ModeType mModeType) {
    	mAllSelect = false;
    	mSelectModeType = mModeType;
        seSetCheckBoxStatus();
        notifyDataSetChanged();
    }
    
    public ModeType getSelectModeType() {
        return mSelectModeType;
    }

    /**
     * Sorts both lists with the same comparator, so a later filterByName, which copies from
     * mFileList, keeps the order. A select-mode value matches no case, leaving mOrderModeType
     * unchanged and the comparator null. setFileList resets the checks right after calling this,
     * so they start unchecked in the new order.
     */
    public void setOrderModeType(ModeType modeType) {
        Comparator<FileInfo> fileInfoComparator = null;
        switch (modeType) {
            case ORDER_BY_NAME:
                mOrderModeType = ModeType.ORDER_BY_NAME;
                fileInfoComparator = new FileInfo.OrderByNameSort();
                break;
            case ORDER_BY_TIME:
                mOrderModeType = ModeType.ORDER_BY_TIME;
                fileInfoComparator = new FileInfo.OrderByDateSort();
                break;
        }
        // Collections.sort may throw IllegalArgumentException when a comparator breaks its
        // contract. The error is logged and the lists keep whatever order the sort left.
        try{
	        Collections.sort(mFileList, fileInfoComparator);
	        Collections.sort(mFilteredFileList, fileInfoComparator);
        }catch(IllegalArgumentException  e){
        	e.printStackTrace();
        }
        notifyDataSetChanged();
    }
    
    /**
     * Walks the checks in step with the shown list and returns the checked entries in display
     * order, in a new list on each call. For example, checks [false, true, true] give rows 1 and
     * 2.
     */
    public ArrayList<FileInfo> getSelectList(){
    	ArrayList<FileInfo> mCheckList = new ArrayList<FileInfo>();
    	for(int i=0; i<mCheckBoxStatus.size(); i++){
    		if(mCheckBoxStatus.get(i)){
    			mCheckList.add(mFilteredFileList.get(i));
    		}
    	}
		return mCheckList;
    }
    
    /**
     * Passes the shown, filtered list rather than mFileList, so filtered-out entries are not
     * considered.
     */
    public ArrayList<FileInfo> getImageList(){
    	return Utils.getImageList(mFilteredFileList);
    }
    
    //******************************************************
    // Override methods
    //******************************************************

	@Override
	public int getCount() {
		return mFilteredFileList == null ? 0 : mFilteredFileList.size();
	}

	@Override
	public Object getItem(int position) {
		return mFilteredFileList == null ? null : mFilteredFileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list is filtered, sorted or reloaded.
		return position;
	}

	/**
	 * A recycled row is reused through its ViewHolder tag. Every view state that depends on the
	 * entry is then set again, because a recycled row still carries the previous entry's checkbox,
	 * icon, listeners and colors.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(mFilteredFileList == null){
			return null;
		}

		final FileInfo fileInfo = mFilteredFileList.get(position);
		if(fileInfo == null){
			return null;
		}

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.file_list_item, parent, false);

			holder.mFileCheckBox = (CheckBox)UiUtilities.getView(convertView, R.id.select);
			holder.mFileIcon = (ImageView)UiUtilities.getView(convertView, R.id.file_icon);
			holder.mFileName = (TextView)UiUtilities.getView(convertView, R.id.file_name);
			holder.mFileLastUpdate = (TextView)UiUtilities.getView(convertView, R.id.file_last_update);
			holder.mFileSize = (TextView)UiUtilities.getView(convertView, R.id.file_size);
			holder.mDownloadBtn = (ImageButton)UiUtilities.getView(convertView, R.id.download);
			holder.mFavoiateBtn = (ImageButton)UiUtilities.getView(convertView, R.id.favorite);
			holder.mShareBtn = (ImageButton)UiUtilities.getView(convertView, R.id.share);
			holder.mDeleteBtn = (ImageButton)UiUtilities.getView(convertView, R.id.delete);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}


		// This position tag is how onCheckedChanged finds which check to store.
		holder.mFileCheckBox.setTag(position);
		if (mSelectModeType == ModeType.MODE_NORMAL) {
			holder.mFileCheckBox.setVisibility(View.GONE);
		}else{
			if(!isSelectable(fileInfo)){
				holder.mFileCheckBox.setVisibility(View.GONE);
			}else{
				// Detached first so that binding the stored state does not run onCheckedChanged,
				// which would count it against the limit and call the callback.
				holder.mFileCheckBox.setOnCheckedChangeListener(null);
				holder.mFileCheckBox.setChecked(mCheckBoxStatus.get(position));
				holder.mFileCheckBox.setVisibility(View.VISIBLE);
				holder.mFileCheckBox.setOnCheckedChangeListener(FileListAdapter.this);
			}
		}

		holder.mFileName.setText(fileInfo.mFileName);
		holder.mFileLastUpdate.setText(Utils.getFormatedTimeByMillis(fileInfo.mLeastModifiedTime));
		holder.mFileSize.setText(Utils.getFormattedFileSize(fileInfo.mSize, true, 1));
		
		//Icon
		if(fileInfo.mIsDirectory){
			if(fileInfo.mFileType == 1000){
				holder.mFileIcon.setImageResource(R.drawable.list_camera);
			}else{
				holder.mFileIcon.setImageDrawable(sFileIconFolderDrawable);
			}
			holder.mFileIcon.setTag(fileInfo.mFileType);
			// For directories the download button becomes a rename button.
			holder.mDownloadBtn.setImageResource(R.drawable.list_word);
			holder.mDownloadBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The mode is read at click time, so a row bound before a select mode began
					// still ignores taps.
					if (mCallback != null && mSelectModeType == ModeType.MODE_NORMAL){
						mCallback.onEditNameRequest(fileInfo);
					}
				}
			});
			// INVISIBLE rather than GONE, so the row keeps its layout; the file branch sets
			// VISIBLE again because rows are recycled.
			holder.mFileSize.setVisibility(View.INVISIBLE);
		}else{
			// Sets the tag, then either starts a thumbnail load from mFileURL or sets a type icon.
			onChangeIcon(fileInfo.mFileURL, holder.mFileIcon, fileInfo.mFileType);
			holder.mDownloadBtn.setImageResource(R.drawable.menu_icon_download);
			holder.mDownloadBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mCallback != null && mSelectModeType == ModeType.MODE_NORMAL){
						mCallback.onDownloadRequest(fileInfo);
					}
				}
			});
			holder.mFileSize.setVisibility(View.VISIBLE);
		}
		
		//Move or copy
		if(fileInfo.mIsDirectory){
			// Directories offer move and files offer copy, on the same button.
			holder.mShareBtn.setImageResource(R.drawable.list_move);
			holder.mShareBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mCallback != null && mSelectModeType == ModeType.MODE_NORMAL){
						mCallback.onMoveRequest(fileInfo);
					}
				}
			});
		}else{
			holder.mShareBtn.setImageResource(R.drawable.list_past);
			holder.mShareBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mCallback != null && mSelectModeType == ModeType.MODE_NORMAL){
						mCallback.onCopyRequest(fileInfo);
					}
				}
			});
		}
		
		//Favorite
		holder.mFavoiateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallback != null && mSelectModeType == ModeType.MODE_NORMAL){
				}
			}
		});
		
		//Delete
		holder.mDeleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallback != null && mSelectModeType == ModeType.MODE_NORMAL){
					mCallback.onDeleteRequest(fileInfo);
				}
			}
		});



		//UI
		if(fileInfo.mStatus == 0){
			// Status 0 rows are dimmed with translucent text and a half-alpha icon; other rows are
			// drawn white and opaque. Both branches set all three colors and the alpha because
			// rows are recycled.
			onUpdataUIFileAccessible(holder);
		}else{
			onUpdataUIFileNotAccessible(holder);
		}
		
		// Negation of isSelectable: camera entries and status 0 rows get all four buttons
		// disabled, so their click handlers do not run.
		if(fileInfo.mFileType == 1000 || fileInfo.mStatus == 0){
			holder.mDownloadBtn.setEnabled(false);
			holder.mDownloadBtn.setClickable(false);
			holder.mFavoiateBtn.setEnabled(false);
			holder.mFavoiateBtn.setClickable(false);
			holder.mDeleteBtn.setEnabled(false);
			holder.mDeleteBtn.setClickable(false);
			holder.mShareBtn.setEnabled(false);
			holder.mShareBtn.setClickable(false);
		}else{
			holder.mDownloadBtn.setEnabled(true);
			holder.mDownloadBtn.setClickable(true);
			holder.mFavoiateBtn.setEnabled(true);
			holder.mFavoiateBtn.setClickable(true);
			holder.mDeleteBtn.setEnabled(true);
			holder.mDeleteBtn.setClickable(true);
			holder.mShareBtn.setEnabled(true);
			holder.mShareBtn.setClickable(true);
		}
		return convertView;
	}
	
	public void onUpdataUIFileAccessible(ViewHolder holder){
		holder.mFileName.setTextColor(mContext.getResources().getColor(R.color.transparent_white));
		holder.mFileLastUpdate.setTextColor(mContext.getResources().getColor(R.color.transparent_white));
		holder.mFileSize.setTextColor(mContext.getResources().getColor(R.color.transparent_white));
		holder.mFileIcon.setAlpha(0.5f);
	}
	
	public void onUpdataUIFileNotAccessible(ViewHolder holder){
		holder.mFileName.setTextColor(mContext.getResources().getColor(R.color.white));
		holder.mFileSize.setTextColor(mContext.getResources().getColor(R.color.white));
		holder.mFileLastUpdate.setTextColor(mContext.getResources().getColor(R.color.white));
		holder.mFileIcon.setAlpha(1f);
	}
	
	/**
	 * Overload with an empty URL, for callers that have no thumbnail source.
	 */
	public static void onChangeIcon(ImageView icon, int type) {
		onChangeIcon("", icon, type);
	}
	
	/**
	 * Each drawable loads only while its field is null, so calls from later adapters reuse the
	 * first instances.
	 */
	public static void onInitBasicIcon(Context mContext){
		if(sFileIconFolderDrawable == null)
			sFileIconFolderDrawable = mContext.getResources().getDrawable(R.drawable.file_icon_folder);
		if(sFileIconFolderDisableDrawable == null)
			sFileIconFolderDisableDrawable = mContext.getResources().getDrawable(R.drawable.list_folder_disable);
		if(sFileIconPicDrawable== null)
			sFileIconPicDrawable = mContext.getResources().getDrawable(R.drawable.file_icon_pic);
		if(sFileIconDocDrawable== null)
			sFileIconDocDrawable = mContext.getResources().getDrawable(R.drawable.list_document);
		if(sFileIconAudioDrawable== null)
			sFileIconAudioDrawable = mContext.getResources().getDrawable(R.drawable.list_music);
		if(sFileIconVideoDrawable== null)
			sFileIconVideoDrawable = mContext.getResources().getDrawable(R.drawable.list_vedio);
		if(sFileIconTxtDrawable== null)
			sFileIconTxtDrawable = mContext.getResources().getDrawable(R.drawable.file_txt);
		if(sFileIconPdfDrawable== null)
			sFileIconPdfDrawable = mContext.getResources().getDrawable(R.drawable.file_pdf);
		if(sFileIconExcelDrawable== null)
			sFileIconExcelDrawable = mContext.getResources().getDrawable(R.drawable.file_excel);
		if(sFileIconPptDrawable== null)
			sFileIconPptDrawable = mContext.getResources().getDrawable(R.drawable.file_ppt);
		if(sFileIconWordDrawable== null)
			sFileIconWordDrawable = mContext.getResources().getDrawable(R.drawable.file_word);
		if(sFileIconSdCardDrawable== null)
			sFileIconSdCardDrawable = mContext.getResources().getDrawable(R.drawable.list_sdcard);
		if(sFileIconUsbDrawable== null)
			sFileIconUsbDrawable = mContext.getResources().getDrawable(R.drawable.list_usb);
	}

	/**
	 * Builds the display options on first use and stores them in the shared
	 * FileListFragment.options. The picture icon serves as both the loading and empty-URI
	 * placeholder, and results are cached in memory and on disk.
	 */
	public static void onChangeIcon(String URL, ImageView icon, int type) {
		if(FileListFragment.options == null){
			FileListFragment.options = new DisplayImageOptions.Builder()
		   .showImageForEmptyUri(R.drawable.file_icon_pic)
		   .showImageOnLoading(R.drawable.file_icon_pic)
		   .cacheInMemory(true)  
		   .cacheOnDisc(true)
		   .considerExifParams(true)
		   .imageScaleType(ImageScaleType.EXACTLY)
		   .build();
		}
		
		
		// The tag must be set before a load starts, because AnimateFirstDisplayListener reads it
		// on completion to tell whether the view still belongs to a picture.
		icon.setTag(type);
		// A code with no case leaves whatever image the view already holds, which on a recycled
		// row is the previous entry's icon.
		switch (type) {
		case 3:
			// Picture: load the thumbnail from the URL
			ImageLoader.getInstance().displayImage(URL, icon, FileListFragment.options, animateFirstListener);
			break;
		case 5:
			icon.setImageDrawable(sFileIconDocDrawable);
			break;
		case 6:
			icon.setImageDrawable(sFileIconWordDrawable);
			break;
		case 8:
			icon.setImageDrawable(sFileIconPptDrawable);
			break;
		case 9:
			icon.setImageDrawable(sFileIconPdfDrawable);
			break;
		case 7:
			icon.setImageDrawable(sFileIconExcelDrawable);
			break;
		case 0:
			icon.setImageDrawable(sFileIconTxtDrawable);
			break;
		case 2:
			icon.setImageDrawable(sFileIconVideoDrawable);
			break;
		case 1:
			icon.setImageDrawable(sFileIconAudioDrawable);
			break;
		case 10:
			icon.setImageDrawable(sFileIconSdCardDrawable);
			break;
		case 11:
			icon.setImageDrawable(sFileIconUsbDrawable);
			break;
		}
	}
	
	//******************************************************
	// Callback methods
	//******************************************************
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Counts the checks before storing this one, so the limit is compared with the count that
		// excludes it. With LimitNumber 5, ticking a sixth row gives CountStatus 5: the check is
		// not stored, the dialog shows, and the rebind turns the box back off. Unchecking is
		// always stored, and mCallback must be set.
		int CountStatus=0;
		if(!mAllSelect){
			for(int i=0; i<mCheckBoxStatus.size(); i++){
				if(mCheckBoxStatus.get(i))
					CountStatus++;
			}
			if(CountStatus >= LimitNumber && isChecked ){
				// Selection limit reached: the new check is not stored
			}else{
				// The position comes from the tag set in getView.
				mCheckBoxStatus.set(Integer.parseInt(buttonView.getTag().toString()), isChecked);
			}
			
			if(CountStatus >= LimitNumber && isChecked ){
				ShowDialog();
				// The ticked box is already drawn checked, so a rebind is needed to restore it to
				// the stored false.
				notifyDataSetChanged();
			}
			// Called for every handled event, including a refused check.
			mCallback.onCheckBoxChangeRequest();
		}
	}
	
	/**
	 * Builds a themed dialog showing the can_not_select_more text. Tapping its layout closes it;
	 * otherwise it closes itself after 3 seconds.
	 */
	private void ShowDialog(){
		AlertDialog.Builder builder=new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.HoloAlertDialog));
		final AlertDialog dlg = builder.create();
		View view = dlg.getLayoutInflater().inflate(R.layout.dialog_signin, null);
		view.setBackgroundResource(android.R.color.transparent);
		dlg.setView(view);
		
		final TextView dialog_text = (TextView)view.findViewById(R.id.dialog_text);
		dialog_text.setText(R.string.can_not_select_more);
		final LinearLayout dialog_layout = (LinearLayout)view.findViewById(R.id.dialog_layout);
		
		dialog_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		
		dlg.show();
		
		// The Handler is tied to the calling thread's Looper, which is the UI thread for check
		// events, so dismiss runs there.
		Handler handler=new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {	
				if(!btn_dismiss)
					dlg.dismiss();
				else
					btn_dismiss = false;
					
			}
		}, 3 * 1000);
	}
	
	
	/**
	 * Flips one check directly, with no selection limit and no callback. Index must be a position
	 * in the shown list.
	 */
	public void changeCheckBoxStatus(int Index){
		mCheckBoxStatus.set(Index, !mCheckBoxStatus.get(Index));
		notifyDataSetChanged();
	}

    //******************************************************
    // Callback methods
    //******************************************************
	public void setCallback(Callback callback) {
	    // Must be set before setAllSelect runs or a checkbox is tapped; button clicks skip the
	    // call while it is null.
	    mCallback = callback;
	}

	/**
	 * Case-insensitive substring match on mFileName. Null or empty shows the whole list. The text
	 * is kept and reapplied by setFileList. Every check is cleared, as the rows change.
	 */
	public void filterByName(String filter) {
        mFilterText = filter;
        mFilteredFileList.clear();

        // Copying from mFileList keeps its sort order in the shown list.
        if (TextUtils.isEmpty(filter)) {
            mFilteredFileList.addAll(mFileList);
        } else {
            for (FileInfo fileInfo : mFileList) {
                // Both sides are lowercased with the default locale, so filter "PIC" matches
                // "my_pic.jpg".
                if (fileInfo.mFileName.toLowerCase().contains(filter.toLowerCase())) {
                    mFilteredFileList.add(fileInfo);
                }
            }
        }
        seSetCheckBoxStatus();
        notifyDataSetChanged();
    }

    //******************************************************
    // Subclass
    //******************************************************

	static class ViewHolder {
		/**
		 * Views of one inflated row, looked up once and stored as the row's tag so recycled rows
		 * skip the lookups.
		 */
		CheckBox mFileCheckBox;
		ImageView mFileIcon;
		TextView mFileName;
		TextView mFileLastUpdate;
		TextView mFileSize;
		ImageButton mDownloadBtn;
		ImageButton mFavoiateBtn;
		ImageButton mShareBtn;
		ImageButton mDeleteBtn;
	}
	
	/**
	 * Replaces a finished thumbnail with a static icon when the view's tag is a code that has a
	 * case, which means the view was rebound to a non-picture entry after the load began. A tag of
	 * 3 matches no case, so the loaded bitmap stays, and nothing runs when the bitmap is null.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				int type = Integer.parseInt(view.getTag().toString());
				switch (type) {
				case 30:
					((ImageView)view).setImageDrawable(sFileIconFolderDrawable);
					break;
				case 31:
					((ImageView)view).setImageDrawable(sFileIconFolderDisableDrawable);
					break;
				case 5:
					((ImageView)view).setImageDrawable(sFileIconDocDrawable);
					break;
				case 6:
					((ImageView)view).setImageDrawable(sFileIconWordDrawable);
					break;
				case 8:
					((ImageView)view).setImageDrawable(sFileIconPptDrawable);
					break;
				case 9:
					((ImageView)view).setImageDrawable(sFileIconPdfDrawable);
					break;
				case 7:
					((ImageView)view).setImageDrawable(sFileIconExcelDrawable);
					break;
				case 0:
					((ImageView)view).setImageDrawable(sFileIconTxtDrawable);
					break;
				case 2:
					((ImageView)view).setImageDrawable(sFileIconVideoDrawable);
					break;
				case 1:
					((ImageView)view).setImageDrawable(sFileIconAudioDrawable);
					break;
				case 1000:
					((ImageView)view).setImageDrawable(sFileIconFolderDrawable);
					break;
			}
		  }
	    }
	}
	
    /**
     * The host implements these row actions. Button methods receive the row's entry and fire only
     * in MODE_NORMAL, while onCheckBoxChangeRequest follows selection changes from setAllSelect or
     * a checkbox.
     */
    public static interface Callback {

        public void onDownloadRequest(FileInfo fileInfo);

        public void onCheckBoxChangeRequest();

		public void onCopyRequest(FileInfo fileInfo);

		public void onMoveRequest(FileInfo fileInfo);

		public void onEditNameRequest(FileInfo fileInfo);

		public void onDeleteRequest(FileInfo fileInfo);
    }



    //******************************************************
    // Enum
    //******************************************************
    public static enum ModeType {
        /**
         * One enum serves both settings: setOrderModeType handles only the ORDER values, and the
         * select mode uses the MODE values.
         */
        ORDER_BY_NAME, ORDER_BY_TIME, MODE_MULTI_SELECT, MODE_NORMAL;
    }
}
