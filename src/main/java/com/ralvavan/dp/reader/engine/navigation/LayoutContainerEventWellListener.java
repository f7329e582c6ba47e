/*
 * Routes gestures from the event well to one LayoutContainer. beginGesture claims a gesture only
 * when its point lies inside the container's parent bounds on screen; the per-gesture checks then
 * lower rendering quality for claimed scale and scroll gestures, or start a double-tap zoom
 * animation. The scale, scroll and fling callbacks pass their deltas to the container. endGesture
 * turns quality back on when no animation is running and hands the end of the gesture to the
 * container, so quality lowered in beginGesture is restored there.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.Constants;

public class LayoutContainerEventWellListener implements ITouchEventWell
{
	// Le Layoutcontainer associe
	protected LayoutContainer _layoutContainer;
	
	// Constructeur
	public LayoutContainerEventWellListener(LayoutContainer layoutContainer)
	{
		_layoutContainer = layoutContainer;
	}
	
	// getter du Layout container associe a ce listener
	public LayoutContainer getLayoutContainer()
	{
		return _layoutContainer;
	}
	
	// indique si on gere un geste (scroll horizontal ou vertical)
	@Override
	public boolean isHandledScroll(ITouchEventWell.GestureType gesture, ITouchEventWell.GestureDirection direction)
	{
		// Only the direction reaches the container; the gesture type is ignored here.
		return _layoutContainer.isHandledScroll(direction);
	}

	
	// --------------------------------------------------------------------------------
	// Interface du eventWell
	
	// Indique si un point est contenu dans le eventwell
	@Override
	public boolean isContainsGesture(Constants.Point point)
	{
		return _layoutContainer.getParentBoundsInScreenUpdate().contains(point);
	}
	
	// Debut du geste
	@Override
	public boolean beginGesture(ITouchEventWell.GestureType gesture, ITouchEventWell.GestureDirection direction, Constants.Point point)
	{
		boolean isHandledEvent = false;
				
		// Regarde si le geste est contenu dans la vue
		isHandledEvent = _layoutContainer.getParentBoundsInScreenUpdate().contains(point);
		
		if (isHandledEvent)
		{
			// The bounds test only gates entry; each branch below decides on its own whether the
			// gesture is claimed.
			isHandledEvent = false;
			
			// An unauthorized Scale matches no later branch, so it stays unclaimed and returns
			// false.
			if (gesture == ITouchEventWell.GestureType.Scale && _layoutContainer.isAutorizeScale())
			{
				isHandledEvent = true;
				_layoutContainer.disableQuality();
			}
			else if (gesture == ITouchEventWell.GestureType.ScrollHorizontal)
			{
				isHandledEvent = isHandledScroll(gesture, direction);
				
				if (isHandledEvent)
					_layoutContainer.disableQuality();
			}
			else if (gesture == ITouchEventWell.GestureType.ScrollVertical)
			{
				isHandledEvent = isHandledScroll(gesture, direction);
				
				if (isHandledEvent)
					_layoutContainer.disableQuality();
			}
			else if (gesture == ITouchEventWell.GestureType.SingleTapUpConfirmed)
			{
				isHandledEvent = true;
			}
			else if (gesture == ITouchEventWell.GestureType.DoubleTap)
			{
				boolean availableReadingMotion = _layoutContainer.isAvailableReadingMotion(point);
				
				// A double tap inside a reading-motion area, or during a running animation, starts
				// no zoom but is still claimed at the end of this branch.
				if(!availableReadingMotion && !_layoutContainer.getAnimationsManager().isRunning())
				{
					// Recuperation echelle
					double scale = _layoutContainer.getScale();
					
					// Si echelle <= 1 on zoome (x2), sinon on dezoome (x0.5)
					boolean zoomIn = true;
					// Toggles between two levels: scale 1 zooms in to 2, while scale 3 zooms out
					// to 0.5.
					if(scale > 1)
					{
						zoomIn = false;
					}
					float scaleFactorDuringAnimation = (zoomIn) ? 2f : 0.5f;
					
					// Passage a l'echelle d'animation
					double applyLimitScale = (scaleFactorDuringAnimation / scale);
					applyLimitScale = _layoutContainer.applyLimitScale(applyLimitScale);
					scaleFactorDuringAnimation = (float) (scale * applyLimitScale);
					
					// Recuperation du centre de l'ecran
					WindowManager wm = (WindowManager) _layoutContainer.getContext().getSystemService(Context.WINDOW_SERVICE);
					
					// Screen centre in pixels, used as the anchor for the zoom.
					double screenCenterX = wm.getDefaultDisplay().getWidth() / 2.0;
					double screenCenterY = wm.getDefaultDisplay().getHeight() / 2.0;
					
					// Recuperation position actuelle sur l'article
					RectF boundsRect = _layoutContainer.getBounds().toRectF();
					
					if(zoomIn)
					{
						// First shifts the bounds so the tapped point lands on the screen centre.
						// A tap at (100, 200) with centre (540, 960) shifts by (440, 760). The
						// bounds are then scaled about that centre, so their new left/top is where
						// the animation moves to.
						Matrix matrix = new Matrix();
						matrix.postTranslate((float) -(point.x - screenCenterX),(float) -(point.y - screenCenterY));
						matrix.mapRect(boundsRect);
						
						matrix.reset();
						matrix.postScale(scaleFactorDuringAnimation, scaleFactorDuringAnimation, (float) screenCenterX, (float) screenCenterY);
						matrix.mapRect(boundsRect);

						_layoutContainer.getAnimationsManager().startAnimationMoveTo(boundsRect.left, boundsRect.top, scaleFactorDuringAnimation);	
					}
					else
					{
						// Zooming out animates to the current page's rectangle within the spread,
						// taken before the bottom offset is removed.
						Constants.Rect relativeCurrentPageBoundsInSpread = _layoutContainer.getRelativeCurrentPageBoundsInSpread();
						_layoutContainer.removeBottomOffset();
						_layoutContainer.getAnimationsManager().startAnimationMoveToRect(relativeCurrentPageBoundsInSpread, scaleFactorDuringAnimation);
					}
				}
				isHandledEvent = true;
			}
			else if (gesture == ITouchEventWell.GestureType.OnDown)
			{
				// Arreter les animations en cours
				_layoutContainer.getAnimationsManager().stopAnimationFling();
				_layoutContainer.getAnimationsManager().stopAnimationSnap();
				// OnDown halts all running motion but leaves isHandledEvent false, so
				// performCatchBeginGesture is skipped and false is returned.
				_layoutContainer.getAnimationsManager().stopAnimationNavigation();
			}
			
			// Activer le changement d'etat
			if (isHandledEvent)
				_layoutContainer.performCatchBeginGesture(gesture, direction, point);
		}
		
		return isHandledEvent;
	}

	@Override
	public boolean endGesture(ITouchEventWell.GestureType gesture, ITouchEventWell.GestureDirection direction)
	{
		// Quality stays lowered while an animation is still running.
		if ((gesture == ITouchEventWell.GestureType.Scale ||
				 gesture == ITouchEventWell.GestureType.ScrollHorizontal ||
				 gesture == ITouchEventWell.GestureType.ScrollVertical) &&
				!_layoutContainer.getAnimationsManager().isRunning())
		{
			_layoutContainer.enableQuality();
		}
		// Only scroll and fling ends signal a touch release to the container.
		if (gesture == ITouchEventWell.GestureType.ScrollHorizontal || 
				gesture == ITouchEventWell.GestureType.ScrollVertical ||
				gesture == ITouchEventWell.GestureType.Fling)
			_layoutContainer.touchUp();
		
		
		_layoutContainer.endGesture(gesture);

		_layoutContainer.performCatchEndGesture(gesture, direction);
		
		// Always reports the end as handled, whatever the gesture type.
		return true;
	}

	// Catch this event
	@Override
	public boolean scale(float scale, float originCenterX, float originCenterY)
	{
		// Scaling needs both the container's permission and the reader settings' zoom flag; after
		// that, setScaleFactor decides whether the event is consumed.
		boolean isConsumeEvent = _layoutContainer.isAutorizeScale()
				&& _layoutContainer.getPageModel().getReaderSettings().canZoom();
		
		if (isConsumeEvent)
			isConsumeEvent = _layoutContainer.setScaleFactor(scale, originCenterX, originCenterY, true);
		
		return isConsumeEvent;
	}

	// Catch this event
	@Override
	public boolean scrollHorizontal(MotionEvent e2, float distanceX)
	{
		boolean catchEvent = _layoutContainer.addMoveX(distanceX);
		
		// Bounds are refreshed after every move, even when the container did not catch it.
		_layoutContainer.updateBounds();
		
		return catchEvent;
	}

	// Catch this event
	@Override
	public boolean scrollVertical(MotionEvent e2, float distanceY)
	{
		boolean catchEvent =  _layoutContainer.addMoveY(distanceY);
		
		_layoutContainer.updateBounds();
		
		return catchEvent;
	}

	@Override
	public boolean fling(float velocityX, float velocityY)
	{
		// The container chooses between a free fling and a snap; either way false is returned, so
		// the fling is never reported as consumed.
		if (!_layoutContainer.animationShouldSnap())
		{
			_layoutContainer.getAnimationsManager().startAnimationFling(velocityX, velocityY);
		}
		else
		{
			_layoutContainer.getAnimationsManager().startAnimationSnap(velocityX, velocityY);
		}
		
		return false;
	}

}
