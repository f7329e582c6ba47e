/*
 * Shows an interactive map inside a layout element, backed by Google Maps when Play services are
 * present, by Amazon Maps only in full-screen mode, and otherwise by a placeholder view. The
 * constructor detects both backends and builds the toolbar and button views. onPreload then
 * creates and configures the map, or the placeholder, from the description and fills in the
 * toolbar and button images, and onStart attaches whichever views apply. The lifecycle methods
 * repeat one availability test, so they call the map object only when a backend was built.
 * setFullScreenEnable and setBundle must be called before onPreload, because it reads both values
 * to choose how the map is created.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.engine.R;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.MapAnnotationDescription;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.widgets.ArrowPopup;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class LEMap extends LayoutElement<LEMapDescription>
{
	private LEMapEventWellListener _eventWell = new LEMapEventWellListener(this);

	/**
	 * Placeholder shown instead of a map; built only by onPreload when no usable backend exists,
	 * and attached by onStart in that same case.
	 */
	private FrameLayout _fakeMapLayout;

	/**
	 * Set once in buildUI; together with _amazonMapsAvailable and _isFullScreenEnabled it decides
	 * whether _iMap exists, which is the test each lifecycle method repeats.
	 */
	private boolean _googlePlayServiceAvailable = false;
	/**
	 * True when the Amazon map class can be loaded; an Amazon map is built only in full-screen
	 * mode, and otherwise this flag switches the placeholder to a full-screen prompt.
	 */
	private boolean _amazonMapsAvailable = false;

	/**
	 * Selects the full-screen path: onPreload creates the Google map from _bundle, an Amazon map
	 * becomes possible, and onStart adds the quit button instead of the full-screen button.
	 */
	private boolean _isFullScreenEnabled = false;

	/**
	 * Map backend; assigned in the constructor for Google, in onPreload for Amazon, and left unset
	 * when the placeholder is used.
	 */
	private Map _iMap;

	private MapOnMyLocationChangeListener _mapOnMyLocationListener;
	private MapOnCameraChangeListener _mapOnCameraChangeListener;

	private ImageView _toolBarButton;
	private ArrowPopup _toolBarItemPopup;
	private LinearLayout _toolBarItemsLinearLayout;
	private Button _geolocalisation;
	private Button _goToOrigin;
	private Button _mapTypeStandard;
	private Button _mapTypeSatellite;
	private Button _mapTypeHybrid;
	private Button _mapTypeTerrain;
	private ImageView _fullScreenButton;
	private ImageView _quitFullScreenButton;

	/**
	 * Supplies the display width used for the popup width and the per-button label limit; fetched
	 * again on configuration change.
	 */
	private WindowManager _windowManager;

	/**
	 * Saved state handed to the Google map's onCreate, used only in full-screen mode.
	 */
	private Bundle _bundle;

	/**
	 * Creates the views that don't depend on the description; the map content waits for onPreload,
	 * which reads _layoutElementDescription.
	 */
	public LEMap(Context context)
	{
		super(context);
		_windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		buildUI();
	}

	/**
	 * Construction de l'UI
	 */
	private void buildUI()
	{
		// Only an exact SUCCESS result counts; any other status, such as a required update, leaves
		// the Google map unused.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getContext()) == ConnectionResult.SUCCESS)
			_googlePlayServiceAvailable = true;
		else
			Log.d("LEMAP", "Google Play Service is not available");

		try
		{
			// Probes for the Amazon map class by name; any exception while loading it, not only a
			// missing class, leaves the flag false.
			Class.forName("com.amazon.geo.maps.MapView");
			
			_amazonMapsAvailable = true;
		}
		catch (final Exception e)
		{
			Log.d("LEMAP", "Amazon Maps is not available");
		}

		// The Google map view is built here, on the constructing thread, while the Amazon view
		// waits for onPreload and full-screen mode.
		if (_googlePlayServiceAvailable)
			buildGoogleMapView();

		// The toolbar and both full-screen buttons are built whatever the backend, so initToolBar
		// and the init methods in onPreload can assume they exist.
		buildToolBar();
		buildFullScreenButton();
		buildQuitFullScreenButton();
	}

	/**
	 * Construction de la map de Google
	 */
	private void buildGoogleMapView()
	{
		// Starts at fixed coordinates and zoom 10; initMap moves the camera to the description's
		// start position afterwards.
		_iMap = new MapGoogleMapView(getContext(), 43.6000, 3.8833, 10);
	}

	/**
	 * Construction de la map d'Amazon
	 */
	private void buildAmazonMapView()
	{
		_iMap = new MapAmazonMapView(getContext(), getResources().getString(R.string.afdpreaderengine_lemap_amazon_map_api_key));
	}

	/**
	 * Construction de la vue 'Fake' de maps Affiche un message d'erreur
	 */
	private void buildFakeMap()
	{
		_fakeMapLayout = new FrameLayout(getContext());
		_fakeMapLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		// Reached only when no Google map exists and, with Amazon present, full-screen mode is
		// off; the placeholder then invites the user to open the full-screen Amazon map instead of
		// showing an error image.
		if (_amazonMapsAvailable)
		{
			_fakeMapLayout.setBackgroundColor(Color.rgb(203, 203, 203));

			TextView textView = new TextView(getContext());
			textView.setText(R.string.afdpreaderengine_lemap_text_view_full_screen);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.BLACK);

			FrameLayout.LayoutParams textViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			textView.setLayoutParams(textViewLayoutParams);

			// Replaces the button made in buildUI with a new instance using the Amazon
			// bottom-right layout, which is the one added to the placeholder.
			buildFullScreenButton();

			_fakeMapLayout.addView(_fullScreenButton);
			_fakeMapLayout.addView(textView);

		}
		else
		{
			_fakeMapLayout.setBackgroundColor(Color.rgb(176, 176, 176));

			Bitmap fakeMapImage = BitmapFactory.decodeResource(getResources(), R.drawable.afdpreaderengine_map_error);

			ImageView fakeMapView = new ImageView(getContext());
			fakeMapView.setImageBitmap(fakeMapImage);

			FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			fakeMapView.setLayoutParams(imageLayoutParams);

			_fakeMapLayout.addView(fakeMapView);
		}
	}

	/**
	 * Initialisation des settings de la map
	 */
	private void initMap()
	{
		// Must follow the map's onCreate, as onPreload arranges; the listeners set here keep the
		// toolbar buttons in step with the camera and the user's location.
		_iMap.initialize(getContext());

		_iMap.setGeolocalisation(true, false);

		// Defaults that the description's zoom and pan flags replace further down, after the
		// camera has moved.
		_iMap.setMapControlsSettings(true, false, false);
		_iMap.setMapGesturesSettings(true, false, true, false);

		_iMap.changeMapType(_layoutElementDescription.getMapType());

		_mapOnCameraChangeListener = new MapOnCameraChangeListener()
		{
			@Override
			public void onCameraChanged(MapCameraPosition mapCamPos)
			{
				// Positions are compared after truncation to four decimal places, so small drift
				// still counts as the origin; e.g. camera latitude 10.12344 and start 10.12349
				// both floor to 10.1234, and with matching longitudes the go-to-origin button is
				// disabled.
				if (Math.floor(mapCamPos.getLat() * 10000.0) / 10000.0 == Math.floor(_layoutElementDescription.getStartPosition().getLatLng().getLatitude() * 10000.0) / 10000.0
						&& Math.floor(mapCamPos.getLng() * 10000.0) / 10000.0 == Math.floor(_layoutElementDescription.getStartPosition().getLatLng().getLongitude() * 10000.0) / 10000.0)
					_goToOrigin.setEnabled(false);
				else
					_goToOrigin.setEnabled(true);

			}
		};

		// Each location update enables the geolocation button, which initToolBar leaves disabled
		// with a waiting label until a position arrives.
		_mapOnMyLocationListener = new MapOnMyLocationChangeListener()
		{
			@Override
			public void onMyLocationChanged(Location myLocation)
			{
				_geolocalisation.setEnabled(true);
				_geolocalisation.setText(R.string.afdpreaderengine_lemap_btn_geolocalitaion_ok);
			}
		};

		_iMap.setOnCameraChangeListener(_mapOnCameraChangeListener);
		_iMap.setOnMyLocationChangeListener(_mapOnMyLocationListener);

		_iMap.moveCameraTo(_layoutElementDescription.getStartPosition().getLatLng().getLatitude(), _layoutElementDescription.getStartPosition().getLatLng().getLongitude(),
				_layoutElementDescription.getStartPosition().getZoom());

		boolean isZoomAllowed = _layoutElementDescription.isZoomEnabled();
		boolean isPanAllowed = _layoutElementDescription.isPanEnabled();

		// The description's zoom flag drives the first argument of both calls and its pan flag the
		// third gesture argument; the other arguments stay false.
		_iMap.setMapControlsSettings(isZoomAllowed, false, false);
		_iMap.setMapGesturesSettings(isZoomAllowed, false, isPanAllowed, false);

		List<MapAnnotationDescription> annotations = _layoutElementDescription.getAnnotations();

		for (MapAnnotationDescription annotation : annotations)
		{
			// Only annotations whose callout is shown become markers; the rest are skipped
			// entirely.
			if (annotation.isCallOutShowed())
			{
				double lat = annotation.getLatLng().getLatitude();
				double lng = annotation.getLatLng().getLongitude();
				String title = annotation.getTitle();
				String subTitle = annotation.getSubTitle();
				MapAnnotationDescription.MapPinColor mapPinColor = annotation.getPinColor();

				// Only red, violet and green pins produce a marker; any other color reaches
				// default and adds nothing.
				switch (mapPinColor)
				{
				case RED:
					_iMap.addMapMarker(lat, lng, title, subTitle, MapAnnotationDescription.MapPinColor.RED);
					break;
				case VIOLET:
					_iMap.addMapMarker(lat, lng, title, subTitle, MapAnnotationDescription.MapPinColor.VIOLET);
					break;
				case GREEN:
					_iMap.addMapMarker(lat, lng, title, subTitle, MapAnnotationDescription.MapPinColor.GREEN);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Creates the toolbar button, its popup and the six item buttons once; initToolBar can run
	 * again and reuses these same instances.
	 */
	private void buildToolBar()
	{
		_toolBarButton = new ImageView(getContext());
		_toolBarButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());

		// The popup width is taken from the display width at construction time.
		_toolBarItemPopup = new ArrowPopup(getContext(), _windowManager.getDefaultDisplay().getWidth());

		_toolBarItemsLinearLayout = new LinearLayout(getContext());
		_toolBarItemsLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		_toolBarItemsLinearLayout.setWeightSum(1);

		_toolBarItemPopup.setContentView(_toolBarItemsLinearLayout);

		_toolBarButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				_toolBarItemPopup.show(_toolBarButton);
			}
		});

		FrameLayout.LayoutParams layoutToolBarButton = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
		// A 50 dp square placed 3 dp from the top-left corner; the full-screen and quit buttons
		// use a 56 dp top margin to sit just below it.
		layoutToolBarButton.setMargins(Pixels.convertDipsToPixels(getContext(), 3), Pixels.convertDipsToPixels(getContext(), 3), 0, 0);

		layoutToolBarButton.width = Pixels.convertDipsToPixels(getContext(), 50);
		layoutToolBarButton.height = Pixels.convertDipsToPixels(getContext(), 50);

		_toolBarButton.setLayoutParams(layoutToolBarButton);

		_geolocalisation = new Button(getContext());
		_goToOrigin = new Button(getContext());
		_mapTypeStandard = new Button(getContext());
		_mapTypeSatellite = new Button(getContext());
		_mapTypeHybrid = new Button(getContext());
		_mapTypeTerrain = new Button(getContext());

	}

	/**
	 * Rebuilds the popup contents from the description: clears the layout, loads the toolbar image
	 * from its file, then adds one button per listed item in a fixed order. It needs the
	 * description, so it runs from onPreload and on configuration change.
	 */
	public void initToolBar()
	{
		_toolBarItemsLinearLayout.removeAllViews();

		Bitmap btnImage = BitmapFactory.decodeFile(_layoutElementDescription.getToolBarImageButton().getFileSource().getAbsoluteFilePath());
		_toolBarButton.setImageBitmap(btnImage);

		// Display width split over the listed items, counting items later left out, as an upper
		// bound for each label. It is integer division, so Math.round changes nothing; e.g. 1080
		// px over 7 items gives 154. The item list must not be empty, since its size is the
		// divisor.
		int widthBtn = Math.round(_windowManager.getDefaultDisplay().getWidth() / _layoutElementDescription.getToolBarItems().size());

		if (_layoutElementDescription.getToolBarItems().contains(LEMapDescription.LEMapItems.GEOLOCALISATION))
		{
			_geolocalisation.setEnabled(false);
			_geolocalisation.setEllipsize(TextUtils.TruncateAt.END);
			_geolocalisation.setText(R.string.afdpreaderengine_lemap_btn_geolocalisation_waiting);
			_geolocalisation.setMaxWidth(widthBtn);
			_geolocalisation.setSingleLine();
			// Listeners are set again on every rebuild, replacing the previous ones on the reused
			// button.
			_geolocalisation.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					_toolBarItemPopup.dismiss();
					_iMap.goToMyLocation();
				}
			});

			// Zero width with weight 1 lets the layout share its width among whichever buttons
			// were added.
			_toolBarItemsLinearLayout.addView(_geolocalisation, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}

		if (_layoutElementDescription.getToolBarItems().contains(LEMapDescription.LEMapItems.GO_TO_ORIGIN))
		{
			_goToOrigin.setText(R.string.afdpreaderengine_lemap_btn_go_to_origine);
			_goToOrigin.setMaxWidth(widthBtn);
			_goToOrigin.setEllipsize(TextUtils.TruncateAt.END);
			_goToOrigin.setSingleLine();
			_goToOrigin.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Animates back to the start position, which the camera listener in initMap
					// then detects to disable this button.
					_iMap.animateCameraTo(_layoutElementDescription.getStartPosition().getLatLng().getLatitude(), _layoutElementDescription.getStartPosition().getLatLng().getLongitude(),
							_layoutElementDescription.getStartPosition().getZoom());

					_toolBarItemPopup.dismiss();
				}
			});

			_toolBarItemsLinearLayout.addView(_goToOrigin, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}

		if (_layoutElementDescription.getToolBarItems().contains(LEMapDescription.LEMapItems.STANDARD))
		{
			_mapTypeStandard.setText(R.string.afdpreaderengine_lemap_btn_maptype_standard);
			_mapTypeStandard.setMaxWidth(widthBtn);
			_mapTypeStandard.setEllipsize(TextUtils.TruncateAt.END);
			_mapTypeStandard.setSingleLine();
			_mapTypeStandard.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					_iMap.changeMapType(LEMapDescription.LEMapType.STANDARD);

					_toolBarItemPopup.dismiss();
				}
			});

			_toolBarItemsLinearLayout.addView(_mapTypeStandard, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}

		if (_layoutElementDescription.getToolBarItems().contains(LEMapDescription.LEMapItems.SATELLITE))
		{
			_mapTypeSatellite.setText(R.string.afdpreaderengine_lemap_btn_maptype_satellite);
			_mapTypeSatellite.setMaxWidth(widthBtn);
			_mapTypeSatellite.setEllipsize(TextUtils.TruncateAt.END);
			_mapTypeSatellite.setSingleLine();
			_mapTypeSatellite.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					_iMap.changeMapType(LEMapDescription.LEMapType.SATELLITE);

					_toolBarItemPopup.dismiss();
				}
			});

			_toolBarItemsLinearLayout.addView(_mapTypeSatellite, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}

		if (_layoutElementDescription.getToolBarItems().contains(LEMapDescription.LEMapItems.HYBRID))
		{
			_mapTypeHybrid.setText(R.string.afdpreaderengine_lemap_btn_maptype_hybrid);
			_mapTypeHybrid.setMaxWidth(widthBtn);
			_mapTypeHybrid.setEllipsize(TextUtils.TruncateAt.END);
			_mapTypeHybrid.setSingleLine();
			_mapTypeHybrid.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					_iMap.changeMapType(LEMapDescription.LEMapType.HYBRID);

					_toolBarItemPopup.dismiss();
				}
			});

			// Because && binds tighter than ||, this reads !amazon || (amazon && !satellite):
			// without Amazon Hybrid is always added, with Amazon only when Satellite isn't listed.
			if (!_amazonMapsAvailable || _amazonMapsAvailable && !_layoutElementDescription.getToolBarItems().contains(LEMapDescription.LEMapItems.SATELLITE))
				_toolBarItemsLinearLayout.addView(_mapTypeHybrid, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}

		if (_layoutElementDescription.getToolBarItems().contains(LEMapDescription.LEMapItems.TERRAIN))
		{
			_mapTypeTerrain.setText(R.string.afdpreaderengine_lemap_btn_maptype_terrain);
			_mapTypeTerrain.setMaxWidth(widthBtn);
			_mapTypeTerrain.setEllipsize(TextUtils.TruncateAt.END);
			_mapTypeTerrain.setSingleLine();
			_mapTypeTerrain.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					_iMap.changeMapType(LEMapDescription.LEMapType.TERRAIN);

					_toolBarItemPopup.dismiss();
				}
			});

			// Same rule for Terrain, which Amazon drops when Satellite or Hybrid is listed; e.g.
			// Amazon with Standard and Terrain listed adds Terrain, Amazon with Hybrid and Terrain
			// does not.
			if (!_amazonMapsAvailable || _amazonMapsAvailable && !_layoutElementDescription.getToolBarItems().contains(LEMapDescription.LEMapItems.SATELLITE)
					&& !_layoutElementDescription.getToolBarItems().contains(LEMapDescription.LEMapItems.HYBRID))
				_toolBarItemsLinearLayout.addView(_mapTypeTerrain, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}

	/**
	 * With Amazon the button sits bottom-right inside the placeholder; otherwise it sits top-left
	 * below the toolbar button, at 3 + 50 + 3 = 56 dp from the top.
	 */
	private void buildFullScreenButton()
	{
		_fullScreenButton = new ImageView(getContext());
		_fullScreenButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());

		if (_amazonMapsAvailable)
		{
			FrameLayout.LayoutParams flp;

			flp = new FrameLayout.LayoutParams(Pixels.convertDipsToPixels(getContext(), 50), Pixels.convertDipsToPixels(getContext(), 50), Gravity.BOTTOM | Gravity.RIGHT);

			_fullScreenButton.setLayoutParams(flp);
		}
		else
		{
			FrameLayout.LayoutParams layoutFullScreenButton = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);

			layoutFullScreenButton.width = Pixels.convertDipsToPixels(getContext(), 50);
			layoutFullScreenButton.height = Pixels.convertDipsToPixels(getContext(), 50);
			layoutFullScreenButton.setMargins(Pixels.convertDipsToPixels(getContext(), 3), Pixels.convertDipsToPixels(getContext(), 56), 0, 0);

			_fullScreenButton.setLayoutParams(layoutFullScreenButton);
		}
	}

	private void initFullScreenButton()
	{
		Bitmap btnImageFullScreen;

		// Amazon uses a bundled drawable; otherwise the image comes from the description's file.
		if (_amazonMapsAvailable)
			btnImageFullScreen = BitmapFactory.decodeResource(getResources(), R.drawable.afdpreaderengine_map_fullscreen_btn);
		else
			btnImageFullScreen = BitmapFactory.decodeFile(_layoutElementDescription.getImageButtonFullScreen().getFileSource().getAbsoluteFilePath());

		_fullScreenButton.setImageBitmap(btnImageFullScreen);
		_fullScreenButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				setFullScreen();
			}
		});
	}

	private void buildQuitFullScreenButton()
	{
		_quitFullScreenButton = new ImageView(getContext());
		_quitFullScreenButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());

		FrameLayout.LayoutParams layoutQuitFullScreenButton = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
		// Top margin 56 dp places this button below the toolbar button in full-screen mode, as the
		// full-screen button sits in the inline map.
		layoutQuitFullScreenButton.setMargins(Pixels.convertDipsToPixels(getContext(), 3), Pixels.convertDipsToPixels(getContext(), 56), 0, 0);

		layoutQuitFullScreenButton.width = Pixels.convertDipsToPixels(getContext(), 50);
		layoutQuitFullScreenButton.height = Pixels.convertDipsToPixels(getContext(), 50);

		_quitFullScreenButton.setLayoutParams(layoutQuitFullScreenButton);
	}

	/**
	 * Only the image is set here; no click handler is attached, and the button is exposed through
	 * getQuitFullScreenButton.
	 */
	private void initQuitFullScreenButton()
	{
		Bitmap btnImageQuitFullScreen = BitmapFactory.decodeFile(_layoutElementDescription.getImageButtonQuitFullScreen().getFileSource().getAbsoluteFilePath());
		_quitFullScreenButton.setImageBitmap(btnImageQuitFullScreen);
	}

	@Override
	public void onPreload()
	{
		// Full-screen Google maps are created on the calling thread from the bundle given to
		// setBundle; inline ones are created through SafeHandler.postAndWait from the hosting
		// activity's intent extras, so the context must be an Activity.
		if (_googlePlayServiceAvailable)
		{
			if (_isFullScreenEnabled)
			{
				_iMap.onCreate(_bundle);
				initMap();
			}
			else
			{
				SafeHandler.getInstance().postAndWait(new Runnable()
				{

					@Override
					public void run()
					{
						_iMap.onCreate(((Activity) getContext()).getIntent().getExtras());
						initMap();
					}
				});
			}
		}
		else if (_amazonMapsAvailable && _isFullScreenEnabled)
		{
			// The only place an Amazon map is built, so one exists only in full-screen mode.
			buildAmazonMapView();
			initMap();
		}
		else
		{
			// No usable backend: the placeholder replaces the map, and the lifecycle tests below
			// skip every map call.
			buildFakeMap();
		}

		// The toolbar and button images are set only after the map branch above, since
		// buildFakeMap may have replaced _fullScreenButton. A Button's state animator only runs on
		// a Looper thread, so the toolbar is set up on the UI thread.
		SafeHandler.getInstance().postAndWait(new Runnable()
		{
			@Override
			public void run()
			{
				initToolBar();
			}
		});
		initFullScreenButton();
		initQuitFullScreenButton();

		// Reported loaded only after the map or placeholder and all button images are in place.
		setLoadContentState(Status.LoadState.Loaded);
	}

	@Override
	public void onLoad()
	{

	}

	@Override
	public void onActivityResume()
	{
		super.onActivityResume();

		// The same test used in every lifecycle method, true exactly when _iMap was built;
		// geolocation comes back on here because onActivityPause turns it off.
		if (_googlePlayServiceAvailable || _amazonMapsAvailable && _isFullScreenEnabled)
		{
			_iMap.onResume();

			if (!_iMap.isGeolocEnabled())
				_iMap.setGeolocalisation(true, false);
		}
	}

	@Override
	public void onActivityPause()
	{
		super.onActivityPause();

		if (_googlePlayServiceAvailable || _amazonMapsAvailable && _isFullScreenEnabled)
		{
			_iMap.onPause();

			if (_iMap.isGeolocEnabled())
				_iMap.setGeolocalisation(false, false);
		}
	}

	@Override
	public void onStart()
	{
		// Inverse of the backend test: the placeholder is attached only when no map was built.
		if (!_googlePlayServiceAvailable && (!_amazonMapsAvailable || !_isFullScreenEnabled))
			addView(_fakeMapLayout);
		else
		{
			addView(_iMap.getView());
			addView(_toolBarButton);

			if (_isFullScreenEnabled)
				addView(_quitFullScreenButton);
			else
			{
				addView(_fullScreenButton);

				// Only the inline map is resumed here.
				_iMap.onResume();
			}

			if (!_iMap.isGeolocEnabled())
				_iMap.setGeolocalisation(true, false);
		}
	}

	@Override
	public void onPause()
	{
		// Pauses the map and stops geolocation, which onStart and onActivityResume switch back on.
		if (_googlePlayServiceAvailable || _amazonMapsAvailable && _isFullScreenEnabled)
		{
			_iMap.onPause();

			if (_iMap.isGeolocEnabled())
				_iMap.setGeolocalisation(false, false);
		}
	}

	@Override
	public void onUnload()
	{
		// Pauses the map and closes the popup, then detaches every view; onStart adds them back.
		if (_googlePlayServiceAvailable || _amazonMapsAvailable && _isFullScreenEnabled)
		{
			_iMap.onPause();
			_toolBarItemPopup.dismiss();
		}
		removeAllViews();
	}

	@Override
	public void onDestroy()
	{
		if (_googlePlayServiceAvailable || _amazonMapsAvailable && _isFullScreenEnabled)
		{
			_toolBarItemPopup.dismiss();
			_iMap.onDestroy();
		}
	}

	@Override
	public LayoutElementEventWellListener<?> getEventWellListener()
	{
		return _eventWell;
	}

	@Override
	public void startFullscreen()
	{
		super.startFullscreen();
		setFullScreen();
	}

	/**
	 * Ouverture d'un layout element map fullscreen
	 */
	public void setFullScreen()
	{
		// Google receives the description and current camera position, while Amazon receives only
		// the description, under the Google activity's key. Both use the same request code, and
		// the slide transition is applied after either branch. The context must be an Activity.
		Intent i;

		if (_googlePlayServiceAvailable)
		{
			i = new Intent(getContext(), LEMapFullScreenActivity.class);

			i.putExtra(LEMapFullScreenActivity.EXTRA_DESCRIPTION, _layoutElementDescription);
			i.putExtra(LEMapFullScreenActivity.EXTRA_CAMERA_POSITION, _iMap.getCameraPosition());

			((Activity) getContext()).startActivityForResult(i, 6000);
		}
		else if (_amazonMapsAvailable)
		{
			i = new Intent(getContext(), MapAmazonFullScreenActivity.class);

			i.putExtra(LEMapFullScreenActivity.EXTRA_DESCRIPTION, _layoutElementDescription);

			((Activity) getContext()).startActivityForResult(i, 6000);
		}

		((Activity) getContext()).overridePendingTransition(R.anim.afdpreader_slide_bottom_to_top, R.anim.afdpreader_none);
	}

	/**
	 * Déplace la caméra à la latitude, longitude indiquées affecte un type de carte à la map
	 * 
	 * @param latitude
	 * @param longitude
	 * @param zoom
	 * @param mapType
	 */
	public void goToLocation(double latitude, double longitude, float zoom, LEMapDescription.LEMapType mapType)
	{
		// Moves the camera without animation, then applies the map type; it needs _iMap, so it
		// only works once a backend exists.
		_iMap.moveCameraTo(latitude, longitude, zoom);
		_iMap.changeMapType(mapType);
	}

	public ImageView getQuitFullScreenButton()
	{
		return _quitFullScreenButton;
	}

	public MapCameraPosition getCameraPosition()
	{
		return _iMap.getCameraPosition();
	}

	public void setFullScreenEnable(boolean isFullScreenEnabled)
	{
		_isFullScreenEnabled = isFullScreenEnabled;
	}

	public void setBundle(Bundle bundle)
	{
		_bundle = bundle;
	}

	/**
	 * Applies the map type first, then the camera, both taken from a saved position such as one
	 * returned by getCameraPosition.
	 */
	public void updateMap(MapCameraPosition mapCamPos)
	{
		_iMap.changeMapType(mapCamPos.getMapType());
		_iMap.moveCameraTo(mapCamPos.getLat(), mapCamPos.getLng(), mapCamPos.getZoom());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Rebuilds the toolbar on rotation because the button width limit depends on the current
		// display width. The placeholder, shown without a usable map backend, has no toolbar.
		if (!_googlePlayServiceAvailable && (!_amazonMapsAvailable || !_isFullScreenEnabled))
			return;
		// Both orientations fetch the window manager again and rebuild the toolbar the same way.
		// Re-adding the toolbar button places it last among the children, so it draws on top of
		// the map. Any other orientation value leaves the toolbar untouched.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			_windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			removeView(_toolBarButton);

			_toolBarItemsLinearLayout.removeAllViews();

			initToolBar();

			addView(_toolBarButton);
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			_windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

			_toolBarItemsLinearLayout.removeAllViews();

			removeView(_toolBarButton);

			initToolBar();

			addView(_toolBarButton);
		}
	}

	public boolean isGooglePlayServiceAvailable()
	{
		return _googlePlayServiceAvailable;
	}

	public boolean isAmazonMapsAvailable()
	{
		return _amazonMapsAvailable;
	}
}
