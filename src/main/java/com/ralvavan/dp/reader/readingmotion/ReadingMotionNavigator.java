package com.ralvavan.dp.reader.readingmotion;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainerAnimManager;
import com.ralvavan.dp.reader.engine.navigation.OnPagerChangeListener;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.model.Constants.Point;
import com.ralvavan.dp.reader.model.Constants.ReadingZoneType;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.utils.AnimationMultiple;

import java.util.ArrayList;
import java.util.List;

/**
 * ReadingMotion Navigator is an agent component arranged between {@link ReaderView} and
 * {@link LayoutContainer}.<br/>
 * It is able to analyze the reading motion of a page and move through this one.
 * <ul>
 * <li>The reading motion is splitted to small zones</li>
 * <li>The splitted zone are merged by compare all zoom factor, the default tolerance for comparing
 * is 5%</li>
 * <li>The page change will follow the order inside the reading motion</li>
 * <ul>
 * <li>If a zone is showed, the {@link ReadingMotionNavigator} will move directly to the next
 * reading motion (order is preserved), if the two reading motions are in the same page.
 * <li>If two reading motions are not on the same page, the page changes.</li>
 * </ul>
 * </ul>
 */
public class ReadingMotionNavigator implements OnPagerChangeListener, AnimationMultiple.AnimationMultipleListener
{
    public enum ReadingMotionDirection {
        FORWARD, BACKWARD,
    }

    // Constants
    private static float ZOOM_STEP = 0.4f;
    /**
     * Also passed to the reading motion when it is split into zones, so changing it changes the
     * split, not just the zoom range.
     */
    public static float ZOOM_MAX_LIMIT = 5f;
    private static float ZOOM_MIN_LIMIT = 1f;
    private static float MARGIN = 0.005f;
    /**
     * Page-fraction tolerance used only for the mask. Navigation zone merging uses the fixed 5%
     * and 10% bands in shouldBeMerged.
     */
    private static float TOLERANCE = 0.04f;

    // Controllers
    private static ReadingMotionNavigator _instance;
    private ReaderView _controllerReader;
    private OnReadingMotionNavigationListener _onRMNavigationListener;

    // Reading Motions
    private boolean _isRunning;
    private boolean _isChangedPage;
    private boolean _goToForward;
    private LayoutContainer _currentLayoutContainer;
    private List<ReadingMotion> _readingMotions;
    private ReadingMotion _lastReadingMotion;
    private ReadingMotion _currentReadingMotion;
    private int _indexSplitedRZ;
    private int _nbrMergedRZ;
    private List<ReadingZone> _splitedRZ;
    private int _bottomOffset;

    /**
     * Reference zoom that merged zones are measured against; initializeScaleReference replaces it.
     */
    private double _scaleRMNavigation = 2;
    private double _currentScaleZoneRelative = 2;

    private boolean _zoomInEnable = false;

    /**
     * Private constructor. Instantiate a new member.<br/>
     * Please use getInstance static method to instantiate this class.
     */
    private ReadingMotionNavigator()
    {
        initialize();
    }

    /**
     * Return the instance of this class, or instantiate a new if it's null.
     */
    public static ReadingMotionNavigator getInstance()
    {
        // One shared instance; reading state persists between uses until initialize resets it.
        if (_instance == null)
        {
            _instance = new ReadingMotionNavigator();
        }
        return _instance;
    }

    /**
     * Set the controller, must be the ReaderView.
     */
    public void setController(ReaderView controller)
    {
        _controllerReader = controller;
    }

    /**
     * Initialize member.<br/>
     * <ul>
     * <li>isRunning Boolean is set at false
     * <li>Current index is set at -1 (first time it's not started)</li>
     * </ul>
     */
    public void initialize()
    {
        _isRunning = false;
        _isChangedPage = false;
        _currentLayoutContainer = null;
        _lastReadingMotion = null;
        _goToForward = true;
        _indexSplitedRZ = -1;
        _nbrMergedRZ = 0;
        _readingMotions = new ArrayList<ReadingMotion>();
        _splitedRZ = new ArrayList<ReadingZone>();
    }

    /**
     * Indicate if the ReadingMotionNavigator is currently running.
     */
    public boolean isRunning()
    {
        return _isRunning;
    }

    /**
     * Pause RM, use it when the ReaderView is moving.
     */
    public void pause()
    {
        _isRunning = false;
    }

    /**
     * Resume RM, use it when the ReaderView will be at rest position and the RM was started before.
     */
    public boolean resume()
    {
        boolean isResumed = false;

        if (_currentLayoutContainer != null && _currentReadingMotion != null && !_splitedRZ.isEmpty())
        {
            _isRunning = true;
            _nbrMergedRZ = 0;
            // Steps back one so that next() shows the current zone again; _nbrMergedRZ is zeroed
            // so no zones are skipped. Returns true only when reading was resumed.
            _indexSplitedRZ--;
            next();

            isResumed = true;
        }

        return isResumed;
    }

    /**
     * Stop and reinitialize the ReaderView.<br/>
     * Remove mask of the current LayoutContainer.
     */
    public void stop()
    {
        if (_isRunning)
        {
            _isRunning = false;
            performNavigationEnded();
            // The listener is told navigation ended before the mask is removed.
            _currentLayoutContainer.removeMask();
        }
    }

    /**
     * Indicate if the ReadingMotionNavigator is changing page.
     */
    public boolean isPageChanging()
    {
        return _isChangedPage;
    }

    /**
     * Return the current ReadingMotion observed.
     */
    public ReadingMotion getCurrentReadingMotion()
    {
        return _currentReadingMotion;
    }

    public void setBottomOffset(int bottomOffset)
    {
        _bottomOffset = bottomOffset;
    }

    /**
     * Return the index of a splitted reading zone in a list.
     * 
     * @param splitedRZ the list in which we search the index.
     * @param page the current page.
     * @param p the touch point.
     * @return the index matching the touch point.
     */
    public static int findSplitedReadingZone(final List<ReadingZone> splitedRZ, final Rect page, final Point p, final Size padding)
    {
        // Returns the last zone that contains the point, or 0 when none does. The zone origins are
        // scaled to the page rect and shifted by the padding.
        int indexDetectSplitedRZ = 0;
        int indexSplitedRZ = 0;
        for (ReadingZone readingZone : splitedRZ)
        {
            Rect tempRect = new Rect();
            tempRect.origin.x = page.origin.x + readingZone.getZone().origin.x * page.size.width + padding.width;
            tempRect.origin.y = page.origin.y + readingZone.getZone().origin.y * page.size.height + padding.height;
            tempRect.size.width = readingZone.getZone().size.width * page.size.width;
            tempRect.size.height = readingZone.getZone().size.height * page.size.height;

            if (tempRect.contains(p))
            {
                indexDetectSplitedRZ = indexSplitedRZ;
            }

            indexSplitedRZ++;
        }

        return indexDetectSplitedRZ;
    }

    /**
     * Initialize a new ReadingMotionNavigation at reading motion index passed in parameter.
     */
    public void initializeWithReadingMotion(LayoutContainer layoutContainer, int indexRM)
    {
        // Initialization.
        stop();
        // stop() above runs before this reset, while _currentLayoutContainer still refers to the
        // old container, so its mask is removed and the end listener fires.
        initialize();

        // Reinitialize members.
        _currentLayoutContainer = layoutContainer;
        setReadingMotions(layoutContainer.getPageModel().getReadingMotions());
        // indexRM must be a valid index in the page's reading motions, or List.get throws.
        _currentReadingMotion = _readingMotions.get(indexRM);
        _lastReadingMotion = null;

        // Set isRunning at true.
        _isRunning = true;

        // Initialize the index of reading zone at -1.
        // Splits the first ReadingMotion.
        _splitedRZ = getSplitedReadingZonesOriginalSize(_currentLayoutContainer, _currentReadingMotion);
        _indexSplitedRZ = -1;
        _nbrMergedRZ = 0;
    }

    /**
     * The bottom offset goes onto the container first because zoomForRect reads it from the
     * container.
     */
    public void startWithReadingMotion(LayoutContainer layoutContainer, Point pTarget, int indexRM,
            ReadingMotionDirection readingMotionDirection)
    {
        // Initialize current LayoutContainer for bottom offset.
        layoutContainer.setBottomOffset(_bottomOffset);

        initializeWithReadingMotion(layoutContainer, indexRM);

        // Get the index of reading zone who is touched.
        // Real size to find the index (with scale and position).
        final Rect pageRect = new Rect(_currentLayoutContainer.getBounds().origin.x, _currentLayoutContainer
                .getBounds().origin.y, _currentLayoutContainer.getOriginalSize().width
                * _currentLayoutContainer.getScale(), _currentLayoutContainer.getOriginalSize().height
                * _currentLayoutContainer.getScale());
        final Size pagePadding = new Size(_currentLayoutContainer.getPaddingLeft(), _currentLayoutContainer.getPaddingTop());
        // The minus 1 is undone by the increment in readNextSplitedRZ, so the forward case starts
        // on the touched zone. When no zone contains the point, the search gives 0 and reading
        // starts at the first zone.
        _indexSplitedRZ = findSplitedReadingZone(_splitedRZ, pageRect, pTarget, pagePadding) - 1;
        _nbrMergedRZ = 0;

        // With no direction, the view centres on the touched zone (the minus 1 undone here) and
        // merges on both sides. Any direction other than FORWARD still reads forward from the
        // touched zone, but also absorbs the zones before it.
        if (readingMotionDirection == null)
        {
            _indexSplitedRZ = Math.max(_indexSplitedRZ + 1, 0);

            // Merge average the zones to adapt the new scale.
            ReadingZone rz = mergeSplitedRZAverage(_splitedRZ, _indexSplitedRZ, true, false);
            animateMoveReadingZone(rz);
        }
        else if (readingMotionDirection == ReadingMotionDirection.FORWARD)
        {
            // Start / animate RM.
            readNextSplitedRZ(false);
        }
        else
        {
            // Start / animate RM.
            readNextSplitedRZ(true);
        }
    }

    /**
     * Set the reading motions.
     */
    private void setReadingMotions(List<ReadingMotion> readingMotions)
    {
        _readingMotions.clear();
        _readingMotions.addAll(readingMotions);
    }

    /**
     * Calculate the mask position in relation to the selected reading motion. The mask position is
     * calculated into {@link LayoutContainer}.
     * 
     * @param readingMotion The reading motion selected.
     */
    protected void calculateMask(ReadingMotion readingMotion)
    {
        // Builds the mask from every reading motion on the same page as the given one, not just
        // the given one. Only text and title zones are masked.
        List<Rect> allSmallRect = new ArrayList<Rect>();
        List<Rect> allBigRect = new ArrayList<Rect>();

        List<ReadingMotion> readingMotionsInSamePage = new ArrayList<ReadingMotion>();
        final String currentPageID = readingMotion.getPageID();
        ReadingMotion firstReadingMotion = readingMotion.getFirstReadingMotion();
        // Walks the chain from its first motion; the given motion's page ID must be non-null.
        do
        {
            if (currentPageID.equals(firstReadingMotion.getPageID()))
            {
                readingMotionsInSamePage.add(firstReadingMotion);
            }
            firstReadingMotion = firstReadingMotion.getNextReadingMotion();
        }
        while (firstReadingMotion != null);

        for (ReadingMotion rm : readingMotionsInSamePage)
        {
            for (ReadingZone rz : rm.getReadingZones())
            {
                if (rz.getType() == ReadingZoneType.ReadingZoneTypeText
                        || rz.getType() == ReadingZoneType.ReadingZoneTypeTitle)
                {
                    allSmallRect.add(rz.getZone().addMargin(MARGIN));
                    // The larger rects carry an extra TOLERANCE so that nearby zones overlap and
                    // their overlaps can be added to the mask.
                    allBigRect.add(rz.getZone().addMargin(MARGIN).addMargin(TOLERANCE));
                }
            }
        }

        List<Rect> mergedAllRects = new ArrayList<Rect>();
        mergedAllRects.addAll(allSmallRect);

        // Overlaps are only computed when there are at least two small rects to overlap.
        if (mergedAllRects.size() > 1)
        {
            mergedAllRects.addAll(mergeRZForMask(allBigRect, TOLERANCE));
        }

        _currentLayoutContainer.showMask(mergedAllRects, readingMotion.getReadingMotionDescription());
    }

    /**
     * Merge Reading Zone where there are a common area defined by tolerance value.
     * 
     * @param rects The list of rect to intersect.
     * @param tolerance The tolerance for comparing in page pourcentage.
     * @return The list of intersected zone.
     */
    protected List<Rect> mergeRZForMask(List<Rect> rects, float tolerance)
    {
        // Consumes the given list by removing its head on every pass, so the caller's list is
        // empty afterwards.
        List<Rect> mergedRect = new ArrayList<Rect>();
        List<Rect> intersections = new ArrayList<Rect>();
        while (rects.size() != 0)
        {
            Rect rect = rects.get(0);
            rects.remove(0);

            Rect previousRect = new Rect();

            for (Rect otherRect : rects)
            {
                if (otherRect.isIntersect(rect) && !otherRect.isEqual(rect))
                {
                    Rect intersection = new Rect();
                    intersection.set(rect);
                    otherRect.intersect(intersection);
                    Rect realIntersection = (Rect) intersection.clone();

                    // Take out tolerance borders.
                    if (intersection.size.width >= tolerance && intersection.size.height >= tolerance)
                    {
                        // Trims the tolerance border that both expanded rects added, from each
                        // side. An overlap of 0.1x0.1 with tolerance 0.04 becomes 0.02x0.02,
                        // shifted by 0.04.
                        realIntersection.origin.x += tolerance;
                        realIntersection.origin.y += tolerance;
                        realIntersection.size.width -= 2 * tolerance;
                        realIntersection.size.height -= 2 * tolerance;

                        // Check the page size.
                        int realWidth = (int) Math.abs(Math.ceil(realIntersection.size.width
                                * _currentLayoutContainer.getOriginalSize().width));
                        // Overlaps that round to 0 or 1 pixel on the original page size are
                        // dropped. On an 800-wide page, 0.02 gives 16 px and is kept.
                        int realHeight = (int) Math.abs(Math.ceil(realIntersection.size.height
                                * _currentLayoutContainer.getOriginalSize().height));
                        if (realWidth != 1 && realHeight != 1 && realWidth != 0 && realHeight != 0)
                        {
                            mergedRect.add(realIntersection);
                            // Only skips an overlap equal to the one added just before, not all
                            // duplicates.
                            if (!previousRect.isEqual(intersection))
                            {
                                intersections.add(intersection);
                            }
                            previousRect = intersection;
                        }
                    }
                }
            }
        }

        // Recurses on the untrimmed overlaps while more than one trimmed rect was produced.
        if (mergedRect.size() > 1)
        {
            mergedRect.addAll(mergeRZForMask(intersections, tolerance));
        }

        return mergedRect;
    }

    // Animation Moves.
    // -------

    /**
     * Launch the move to the next reading motion.<br/>
     * When the next reading motion is not on the same page :
     * <ul>
     * <li>A new reading motion is set.
     * <li>The current page animates to catch the new page
     * <li>When the animation is finished, the new page snap to the new page
     * <li>When the new page is displayed, it animates to the new reading zone
     * </ul>
     * When the next reading motion is on the same page (normal case) :
     * <ul>
     * <li>Create a rect with a margin around the next reading zone
     * <li>If the last reading zone is in an other page Launch the reader animation who move to the
     * new page Else Update the index of reading motions
     * <li>Launch {@link ReaderView} move animation passing the reading zone in parameter.
     * </ul>
     */
    public void next()
    {
        readNextSplitedRZ(false);
    }

    public void previous()
    {
        readPreviousSplitedRZ();
    }

    public boolean isAvailableNext()
    {
        // Only forward merges count toward the end of the list. With index 2, count 3 and 6 zones,
        // 5 < 5 fails, and the answer then depends on a next reading motion existing.
        final int offset = Math.max(0, _nbrMergedRZ);

        // Check the first rule who is true.
        return _indexSplitedRZ + offset < _splitedRZ.size() - 1
                || ((_currentReadingMotion != null) && (_currentReadingMotion.getNextReadingMotion() != null));
    }

    public boolean isAvailablePrevious()
    {
        // Only backward merges, stored as a negative count, are taken off the index here.
        final int offset = Math.min(0, _nbrMergedRZ);

        // Check the first rule who is true.
        return _indexSplitedRZ + offset > 0
                || ((_currentReadingMotion != null) && (_currentReadingMotion.getPreviousReadingMotion() != null));
    }

    public void initializeScaleReference(double scale)
    {
        _scaleRMNavigation = scale;
    }

    public boolean isAvailableIncreaseZoom()
    {
        // The step must stay strictly under the limit: 4.4 becomes 4.8 and is allowed, 4.8 would
        // become 5.2 and is refused.
        return isRunning() && (_scaleRMNavigation + ZOOM_STEP < ZOOM_MAX_LIMIT)
                && _zoomInEnable;
    }

    public boolean isAvailableDecreaseZoom()
    {
        return isRunning() && ((_scaleRMNavigation - ZOOM_STEP) > ZOOM_MIN_LIMIT);
    }

    /**
     * Before stepping, skips the zones merged by the last forward read, but only if that read went
     * forward. The added 1 then lands on the first zone not yet shown. Past the last zone, reading
     * moves on to the next reading motion.
     */
    private void readNextSplitedRZ(boolean canAddPrevious)
    {
        if (_goToForward)
        {
            _indexSplitedRZ += _nbrMergedRZ;
        }

        if (_indexSplitedRZ + 1 < _splitedRZ.size())
        {
            _indexSplitedRZ += 1;

            ReadingZone rz = mergeSplitedRZ(_splitedRZ, _indexSplitedRZ, true, canAddPrevious);

            animateMoveReadingZone(rz);
        }
        else
        {
            readNextReadingMotion();
        }
    }

    /**
     * Mirror of readNextSplitedRZ. _nbrMergedRZ is negative after a backward merge, so adding it
     * moves the index back past the absorbed zones.
     */
    private void readPreviousSplitedRZ()
    {
        if (!_goToForward)
        {
            _indexSplitedRZ += _nbrMergedRZ;
        }

        if (_indexSplitedRZ - 1 >= 0)
        {
            _indexSplitedRZ -= 1;

            ReadingZone rz = mergeSplitedRZ(_splitedRZ, _indexSplitedRZ, false, false);

            animateMoveReadingZone(rz);
        }
        else
        {
            readPreviousReadingMotion();
        }
    }

    /**
     * Decides whether the union of the zones read so far still fits one view. It first accepts any
     * union that fits at 95% of the reference zoom or more; with the default reference of 2, the
     * union must fit at 1.9 or more. Otherwise both the new zone and the union must fit within 5%
     * of the starting zone's zoom, either way. Failing that, a wider band of 0.9x to 1.1x is
     * tried.
     */
    private boolean shouldBeMerged(final Rect mergedZone, final Rect zone, final double currentScale)
    {
        boolean merging = false;
        final double zoneScale = zoomForRect(zone);
        final double minScale = zoomForRect(mergedZone);

        if ((minScale > _scaleRMNavigation * 0.95)
                || (zoneScale > (0.95 * currentScale) && currentScale > (0.95 * zoneScale)
                        && minScale > (0.95 * currentScale) && currentScale > (0.95 * minScale)))
        {
            // Zooming in is offered once a merged zone would fit at more than 95% of (reference +
            // 0.3); with reference 2 that is above 2.185. The flag is only ever set here, never
            // cleared; mergeSplitedRZ and mergeSplitedRZAverage reset it.
            _zoomInEnable = _zoomInEnable || zoneScale > (_scaleRMNavigation + 0.3) * 0.95;
            merging = true;
        }
        else
        {
            final double nextScale = zoomForRect(zone);

            // nextScale is the same value as zoneScale, so this band differs from the branch above
            // only by its 10% width.
            if ((nextScale > (0.9 * currentScale) && nextScale < (1.1 * currentScale))
                    && (minScale > (0.9 * currentScale) && minScale < (1.1 * currentScale)))
            {
                _zoomInEnable = _zoomInEnable || zoneScale > (_scaleRMNavigation + 0.3) * 0.95;
                merging = true;
            }
        }
        return merging;
    }

    private boolean mergeZone(Rect mergedZone, final Rect zone, final double currentScale, ReadingZone mergedRZ)
    {
        boolean isMerged = false;

        // Tries the union on a copy so that a rejected zone leaves mergedZone unchanged.
        Rect tmpMerge = new Rect(mergedZone);
        tmpMerge = tmpMerge.union(zone);

        if (shouldBeMerged(tmpMerge, zone, currentScale))
        {
            mergedZone.set(tmpMerge);
            mergedRZ.setZone(mergedZone);
            isMerged = true;
        }

        return isMerged;
    }

    /**
     * Grows the zone at startIndex in both directions at once, one step each way per pass, until
     * neither side merges. The index is left at startIndex. _nbrMergedRZ is the number of zones
     * absorbed ahead, so that the next read starts past the last zone shown.
     */
    private ReadingZone mergeSplitedRZAverage(List<ReadingZone> splitedRZ, int startIndex, boolean goToForward,
            boolean canAddPrevious)
    {
        int index = startIndex;
        ReadingZone mergedRZ = new ReadingZone();
        mergedRZ.setZone(_splitedRZ.get(index).getZone());
        Rect mergedZone = mergedRZ.getZone();
        final double currentScale = zoomForRect(mergedZone);

        _zoomInEnable = currentScale > (_scaleRMNavigation + 0.3) * 0.95;

        _nbrMergedRZ = 0;
        _goToForward = goToForward;

        boolean isMergedPrevious = true;
        boolean isMergedNext = true;
        int previousIdx = index - 1;
        int nextIdx = index + 1;
        int limit = _splitedRZ.size();

        while (isMergedNext || isMergedPrevious)
        {
            if ((previousIdx >= 0) && isMergedPrevious)
            {
                final Rect zone = _splitedRZ.get(previousIdx).getZone();

                isMergedPrevious = mergeZone(mergedZone, zone, currentScale, mergedRZ);

                previousIdx--;
            }
            else
            {
                isMergedPrevious = false;
            }

            if ((nextIdx < limit) && isMergedNext)
            {
                final Rect zone = _splitedRZ.get(nextIdx).getZone();

                isMergedNext = mergeZone(mergedZone, zone, currentScale, mergedRZ);

                if (isMergedNext)
                {
                    _nbrMergedRZ++;
                }

                nextIdx++;

            }
            else
            {
                isMergedNext = false;
            }
        }

        return mergedRZ;
    }

    /**
     * Grows the zone at startIndex one neighbour at a time in the reading direction and stops at
     * the first neighbour that fails shouldBeMerged. _nbrMergedRZ ends up as the signed count of
     * absorbed zones: positive going forward, negative going backward.
     * readNext/readPreviousSplitedRZ add it to the index so the absorbed zones are skipped.
     */
    private ReadingZone mergeSplitedRZ(List<ReadingZone> splitedRZ, int startIndex, boolean goToForward,
            boolean canAddPrevious)
    {
        int index = startIndex;
        boolean isMerged = true;
        ReadingZone mergedRZ = new ReadingZone();
        mergedRZ.setZone(_splitedRZ.get(index).getZone());
        Rect mergedZone = mergedRZ.getZone();
        double currentScale = zoomForRect(mergedZone);

        _zoomInEnable = currentScale > (_scaleRMNavigation + 0.3) * 0.95;

        _nbrMergedRZ = 0;
        _goToForward = goToForward;
        int incr = 1;
        int limit = _splitedRZ.size();

        if (!goToForward)
        {
            incr = -1;
            limit = 0;
        }

        // Forward runs while i is below the list size. Backward sets limit to 0 and runs while i
        // stays at or above 0, so index 0 is included.
        for (int i = index + incr; (i < limit && limit != 0) || (i >= limit && limit == 0); i += incr)
        {
            if (isMerged)
            {
                final Rect zone = _splitedRZ.get(i).getZone();

                mergedZone = mergedZone.union(zone);

                if (shouldBeMerged(mergedZone, zone, currentScale))
                {
                    _nbrMergedRZ += incr;
                    mergedRZ.setZone(mergedZone);
                }
                else
                {
                    isMerged = false;
                }
            }
            else
            {
                break;
            }
        }

        // Also absorbs zones that precede the start. The index moves back to the earliest absorbed
        // zone while the count grows by one per zone, so index plus count still points at the same
        // last zone. With start 4, 2 zones ahead and 1 behind: index 3, count 3, end 6.
        if (canAddPrevious && goToForward)
        {
            int i = startIndex - 1;
            limit = 0;
            isMerged = true;
            mergedZone = mergedRZ.getZone();

            for (; (i >= limit && limit == 0); i--)
            {
                if (isMerged)
                {
                    final Rect zone = _splitedRZ.get(i).getZone();

                    mergedZone = mergedZone.union(zone);

                    if (shouldBeMerged(mergedZone, zone, currentScale))
                    {
                        _indexSplitedRZ = i;
                        _nbrMergedRZ++;
                        mergedRZ.setZone(mergedZone);
                    }
                    else
                    {
                        isMerged = false;
                    }
                }
                else
                {
                    break;
                }
            }
        }

        return mergedRZ;
    }

    // /////////////////////////////
    // /////////////////////////////
    // Check Zoom value
    // /////////////////////////////
    // /////////////////////////////
    /**
     * Return the zoom value that fits the relative rect inside the parent bounds of the
     * layoutcontainer (bottom offset excluded).
     */
    private double zoomForRect(Rect relativeRect)
    {
        // Fits the page-relative rect into the parent bounds minus the bottom offset and takes the
        // smaller of the width and height ratios. With a parent of 1000x1600, an offset of 100, a
        // page of 800x1200 and a rect of 0.5x0.25: 1000/400 = 2.5 and 1500/300 = 5, giving 2.5. A
        // zero-width or zero-height rect gives positive infinity for that ratio.
        double widthp = _currentLayoutContainer.getParentBounds().size.width;
        double heightp = _currentLayoutContainer.getParentBounds().size.height
                - _currentLayoutContainer.getBottomOffset();
        double width = relativeRect.size.width * _currentLayoutContainer.getOriginalSize().width;
        double height = relativeRect.size.height * _currentLayoutContainer.getOriginalSize().height;

        double zoom1 = widthp / width;
        double zoom2 = heightp / height;

        double zoomFactor;
        if (zoom1 < zoom2)
        {
            zoomFactor = zoom1;
        }
        else
        {
            zoomFactor = zoom2;
        }

        return zoomFactor;
    }

    /**
     * For the rectangle passed in parameter, check the rect can be render inside the
     * layoutcontainer for the ideal zoom value
     * 
     * @return return the ideal zoom value if the rect is inside, else return the zoom
     *         value for composition (in fit).
     */
    private double checkZoomForRect(Rect relativeRect, double zoomIdeal)
    {
        // Keeps zoomIdeal when the rect fits at that zoom; otherwise falls back to the fitting
        // zoom from zoomForRect, which is then below zoomIdeal.
        double zoomValid = zoomIdeal;

        double widthp = _currentLayoutContainer.getParentBounds().size.width;
        double heightp = _currentLayoutContainer.getParentBounds().size.height
                - _currentLayoutContainer.getBottomOffset();
        double width = relativeRect.size.width * _currentLayoutContainer.getOriginalSize().width * zoomValid;
        double height = relativeRect.size.height * _currentLayoutContainer.getOriginalSize().height * zoomValid;

        if (width > widthp || height > heightp)
        {
            zoomValid = zoomForRect(relativeRect);
        }

        return zoomValid;
    }

    // /////////////////////////////
    // /////////////////////////////
    // Methods Read ReadingMotion into Story
    // /////////////////////////////
    // /////////////////////////////
    /**
     * Launch the next Reading motion in story.<br/>
     * Update the last reading motion and the current reading motion with the select action (next
     * read).<br/>
     * Check if there is a page change and reset the index of reading zone according to the change.
     * Split the next reading motion and read next reading zone if no page change.
     */
    private void readNextReadingMotion()
    {
        // On a page change the old split list is kept here; isAtIndex replaces it once the pager
        // reaches the new page. If there is no next motion, the current one is restored and
        // nothing moves.
        _lastReadingMotion = _currentReadingMotion;
        _currentReadingMotion = _currentReadingMotion.getNextReadingMotion();

        if (_currentReadingMotion != null)
        {
            _isChangedPage = checkChangedPage(_lastReadingMotion, _currentReadingMotion);
            // Page Change.
            // The current page is animated, then the reader snaps to the new page.
            // (The next RM is animated once the pager is at the new index).

            // Reset SplitedRZ index.
            _indexSplitedRZ = -1;
            _nbrMergedRZ = 0;
            // We keep the previously stored splitedRZ.

            if (_isChangedPage)
            {
                _goToForward = true;
                changePage();
            }
            else
            {
                // Prepare next RM.
                // (Animation is done by the Reader).
                _splitedRZ = getSplitedReadingZonesOriginalSize(_currentLayoutContainer, _currentReadingMotion);
                readNextSplitedRZ(false);
            }

        }
        else
        {
            _currentReadingMotion = _lastReadingMotion;
        }
    }

    private void readPreviousReadingMotion()
    {
        _lastReadingMotion = _currentReadingMotion;
        _currentReadingMotion = _currentReadingMotion.getPreviousReadingMotion();

        if (_currentReadingMotion != null)
        {
            _isChangedPage = checkChangedPage(_lastReadingMotion, _currentReadingMotion);
            // Page Change.
            // The current page is animated, then the reader snaps to the new page.
            // (The previous RM is animated once the pager is at the new index).

            // Reset SplitedRZ index.
            _indexSplitedRZ = _splitedRZ.size();
            // Set to the list size so that the decrement in readPreviousSplitedRZ lands on the
            // last zone.
            _nbrMergedRZ = 0;
            // We keep the previously stored splitedRZ.

            if (_isChangedPage)
            {
                // Backward changes animate toward the first page of the spread, and isAtIndex then
                // reads from the last zone.
                _goToForward = false;
                changePage();
            }
            else
            {
                // Prepare previous RM.
                // (Animation is done by the Reader).
                _splitedRZ = getSplitedReadingZonesOriginalSize(_currentLayoutContainer, _currentReadingMotion);
                _indexSplitedRZ = _splitedRZ.size();
                readPreviousSplitedRZ();
            }

        }
        else
        {
            // The cursor is not moving.
            // Current reading motion need to be the last one.
            _currentReadingMotion = _lastReadingMotion;
        }
    }

    public void goToFirstRM()
    {
        _lastReadingMotion = _currentReadingMotion;
        ReadingMotion firstReadingMotion = _currentReadingMotion;

        // Current RM is the previous one.
        while (_currentReadingMotion != null)
        {
            _currentReadingMotion = _currentReadingMotion.getPreviousReadingMotion();
            if (_currentReadingMotion != null)
            {
                // And we save the first RM.
                firstReadingMotion = _currentReadingMotion;
            }
        }

        _currentReadingMotion = firstReadingMotion;
        // checkChangedPage reports no change when the last motion is null; the current motion must
        // be non-null.
        _isChangedPage = checkChangedPage(_lastReadingMotion, _currentReadingMotion);

        _indexSplitedRZ = -1;
        _nbrMergedRZ = 0;

        if (_isChangedPage)
        {
            _goToForward = true;
            // Animates toward the first page of the spread while _goToForward stays true, so
            // isAtIndex starts reading at the first zone.
            changePage(false);
        }
        else
        {
            _splitedRZ = getSplitedReadingZonesOriginalSize(_currentLayoutContainer, _currentReadingMotion);
            readNextSplitedRZ(false);
        }
    }

    /**
     * Indicate if the change of page.<br/>
     * Base on the ID of page, if both pages have the same ID it is the same page.
     */
    public boolean checkChangedPage(ReadingMotion lastRM, ReadingMotion currentRM)
    {
        // Check page change.
        return lastRM != null && !lastRM.getPageID().equals(currentRM.getPageID());
    }

    // /////////////////////////////
    // /////////////////////////////
    // Animations
    // /////////////////////////////
    // /////////////////////////////
    /**
     * Extract the ReadingZone to animate move his, inside of {@link ReaderView}.<br/>
     * Add a 1% margin around the reading zone parameter.
     * 
     * @param readingZone The ReadingZone who be observed.
     */
    private void animateMoveReadingZone(ReadingZone readingZone)
    {
        // Enable RM.
        _isRunning = true;

        // Initialize the rect.
        Rect zoneRelative = new Rect(readingZone.getZone());

        // Add margin.
        Rect zoneRelativeWithMargin = addMargin(zoneRelative);

        // The reference zoom is used only when the zone with its margin fits; otherwise the
        // fitting zoom is used and kept for decreaseZoom.
        _currentScaleZoneRelative = checkZoomForRect(zoneRelativeWithMargin, _scaleRMNavigation);

        // Launch animation on ReaderView.
        _controllerReader.startPageAnimationMoveTo(zoneRelativeWithMargin, _currentScaleZoneRelative);

        performMoveToReadingMotion();

        if (ReaderEngineConstants.DEBUG_GUIDED_READING)
        {
            _currentLayoutContainer.setDebugReadingMotion(zoneRelativeWithMargin);
        }
    }

    /**
     * Add a 1% margin to the rect passed in parameter.
     */
    public Rect addMargin(Rect r)
    {
        // Widens by 0.01 of the page on every side: 0.2, 0.3, 0.5x0.1 becomes 0.19, 0.29,
        // 0.52x0.12. Nothing is clamped, so the origin can go negative at the page edge.
        double innerMarginValue = 0.01;
        Rect localRect = (Rect) r.clone();
        localRect.origin.x -= innerMarginValue;
        localRect.origin.y -= innerMarginValue;
        localRect.size.width += 2 * innerMarginValue;
        localRect.size.height += 2 * innerMarginValue;
        return localRect;
    }

    /**
     * Animate the page change in the {@link LayoutContainer} instance.
     * 
     * @param goToForward Indicate the way of the end page.
     */
    private void changePage(boolean goToForward)
    {
        // Get the final rect for animate the current page.
        int pageIndexInSpread = getPageIndexInSpreadForChangePageAnimationDirection(goToForward);
        // Forward uses the last page of a spread and backward the first, so the view slides toward
        // the edge adjoining the target page. A page that is not a spread always uses index 0.
        Rect relativePageBoundsInSpread = _currentLayoutContainer.getRelativePageBoundsInSpread(pageIndexInSpread);

        // Disable events from the view.
        EventWellLayout.getInstance(_controllerReader.getContext()).deactivate();

        // Disable orientation (animation of pages don't go well with orientation change during
        // animation).
        _controllerReader.lockCurrentOrientation();

        // Stop PDF tile rendering before the animation.
        _currentLayoutContainer.stopPDFTile();

        // Launch the animation.
        _currentLayoutContainer.getAnimationsManager().setAnimationMultipleListener(this);
        // The listener is set before the animation starts so that the end callback reaches
        // onAnimationMultipleEnded, which snaps the reader to the new page.
        _currentLayoutContainer.getAnimationsManager().startAnimationMoveToRect(relativePageBoundsInSpread, 1);
        _currentLayoutContainer.getAnimationsManager().startAnimationRemoveBottomOffset();
    }

    private void changePage()
    {
        changePage(_goToForward);
    }

    /**
     * Distinct the current page inside the spread.
     * 
     * @param isForwardPage Indicate the way of page in the spread.
     * @return The index of page.
     */
    private int getPageIndexInSpreadForChangePageAnimationDirection(boolean isForwardPage)
    {
        int pageIndexInSpread = 0;
        final Page page = _currentLayoutContainer.getPageModel();
        if (page instanceof Spread)
        {
            final Spread spread = (Spread) page;
            if (isForwardPage)
            {
                pageIndexInSpread = spread.getPages().size() - 1;
            }
        }
        return pageIndexInSpread;
    }

    /**
     * Decrease the zoom and mask of the ReadingMotion.
     */
    public void decreaseZoom()
    {
        if (!_controllerReader.isAnimationRunning() && ((_scaleRMNavigation - ZOOM_STEP) > ZOOM_MIN_LIMIT))
        {
            // The new reference starts from the zoom actually shown, which fitting may have
            // lowered, not from the old reference. A reference of 3 shown at 2.2 becomes 1.8. The
            // guard above still tests the old reference.
            _scaleRMNavigation = _currentScaleZoneRelative - ZOOM_STEP;
            ReadingZone rz = mergeSplitedRZ(_splitedRZ, _indexSplitedRZ, _goToForward, false);
            animateMoveReadingZone(rz);
        }
    }

    /**
     * Increase the zoom of the ReadingMotion.
     */
    public void increaseZoom()
    {
        if (!_controllerReader.isAnimationRunning() && (_scaleRMNavigation + ZOOM_STEP < ZOOM_MAX_LIMIT))
        {
            _scaleRMNavigation = _scaleRMNavigation + ZOOM_STEP;
            ReadingZone rz = mergeSplitedRZ(_splitedRZ, _indexSplitedRZ, _goToForward, false);
            animateMoveReadingZone(rz);
        }
    }

    /**
     * Return the list of reading zones splited into the {@link ReadingMotion} at original size.
     * 
     * @param layoutContainer The layout container giving the original size.
     * @param readingMotion The reading motion who will be splited.
     */
    public List<ReadingZone> getSplitedReadingZonesOriginalSize(LayoutContainer layoutContainer,
            ReadingMotion readingMotion)
    {
        Size size = layoutContainer.getOriginalSize();
        // Zones are split against the original page size, the same size zoomForRect uses.
        return readingMotion.splitedReadingZonesOriginalSize(size, ReadingMotionNavigator.ZOOM_MAX_LIMIT);
    }

    // Events
    // --------

    @Override
    public void isAtIndex(Pager sender, int article, ITouchEventWell eventWell)
    {
        // One-shot listener: it removes itself before resuming the reading on the new page.
        sender.removeOnPagerChangeListener(this);

        _currentLayoutContainer = sender.getCurrentLayoutPager().getLayoutContainer();

        // The new container gets the same bottom offset so that zoom fitting matches the previous
        // page.
        _currentLayoutContainer.setBottomOffset(_bottomOffset);

        _splitedRZ = getSplitedReadingZonesOriginalSize(_currentLayoutContainer, _currentReadingMotion);
        if (_goToForward)
        {
            _indexSplitedRZ = -1;
            readNextSplitedRZ(false);
        }
        else
        {
            _indexSplitedRZ = _splitedRZ.size();
            readPreviousSplitedRZ();
        }
        // Cleared only after reading on the new page has started.
        _isChangedPage = false;
    }

    /**
     * Display the content of the reading motion.
     */
    @Override
    public String toString()
    {
        String localString = "Reading Motion is NULL.";
        if (_currentReadingMotion == null)
            return localString;

        // Splits with fixed arguments rather than the container's size, so the listing can differ
        // from the zones used for navigation.
        List<ReadingZone> orderingSplitedZones = _currentReadingMotion.split200pxReadingZones(1, new Size(600d, 800d));
        int cpt = 1;

        localString = "Reading Motion => \n";
        for (ReadingZone zone : orderingSplitedZones)
        {
            localString += "Splited Zone " + cpt + " : " + zone.getZone().toString() + "\n";
            cpt++;
        }

        return localString;
    }

    public void setOnReadingMotionNavigationListener(OnReadingMotionNavigationListener listener)
    {
        _onRMNavigationListener = listener;
    }

    public void performNavigationEnded()
    {
        if (_onRMNavigationListener != null)
        {
            _onRMNavigationListener.onRMNavigationEnded();
        }
    }

    public void performMoveToReadingMotion()
    {
        if (_onRMNavigationListener != null)
        {
            _onRMNavigationListener.onMoveToReadingMotion();
        }
    }

    @Override
    public void onAnimationMultipleStarted(Object sender)
    {
    }

    @Override
    public void onAnimationMultipleChanged(Object sender, float[] values)
    {
    }

    @Override
    public void onAnimationMultipleEnded(Object sender)
    {
        ((LayoutContainerAnimManager) sender).setAnimationMultipleListener(null);
        // Passing this to snapTo makes isAtIndex run when the pager arrives. The listener was
        // cleared just above, so later animations of that container do not call back here.
        this._controllerReader.snapTo(this, _currentReadingMotion.getPageID());
    }

    @Override
    public void onAnimationMultipleStopped(Object sender)
    {

    }
}
