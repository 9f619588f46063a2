/*
 * Parses title structures from JSON and checks the mapped fields, options and the first optionInfo
 * ratio. It then applies the objective and subjective checks to two lists and runs computeIou on
 * rectangles. The first list has items with options and is expected to be all objective. The
 * second has only struct_id entries and is expected to be all subjective.
 */
package org.solrovio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.solrovio.protocol.TitleStruct;

/** Answer-card title structures: parsing, objective or subjective, and the overlap ratio. */
@RunWith(RobolectricTestRunner.class)
public class SolrovioUtilsTest {

    @Test
    public void titleStructsParseAndTellObjectiveFromSubjectiveAndOverlapsCountFromHalf() {
        List<TitleStruct> titles = SolrovioUtils.parseTitleStruct(
                "[{\"struct_id\":\"1\",\"value\":2,\"options\":4,\"index\":\"1\",\"optionInfo\":[{\"ratio\":3,\"row_index\":0}]},"
                        + "{\"struct_id\":\"9\",\"options\":2,\"index\":\"2\"}]");
        assertEquals(2, titles.size());
        assertEquals(4, titles.get(0).getOptions());
        assertEquals(3, titles.get(0).getOptionInfo().get(0).getRatio());
        SolrovioUtils utils = new SolrovioUtils();
        assertTrue(utils.isAllObjective(titles));
        assertFalse(utils.isAllSubjective(titles));

        List<TitleStruct> essay = SolrovioUtils.parseTitleStruct("[{\"struct_id\":\"3\"},{\"struct_id\":\"4\"}]");
        assertTrue(utils.isAllSubjective(essay));
        assertFalse(utils.isAllObjective(essay));

        // The overlap counts from half of the second box.
        Rect box = new Rect(0, 0, 10, 10);
        // Against the 10 x 10 box (area 100), (4, 0, 20, 10) overlaps 6 x 10 = 60, giving 60 / 100
        // = 0.6. The ratio is therefore taken over the second box's area; over the union it would
        // be 60 / 200 = 0.3.
        assertEquals(0.6f, SolrovioUtils.computeIou(new Rect(4, 0, 20, 10), box), 1e-6);
        // Here the overlap is 4 x 10 = 40, a ratio of 0.4, which is below half, so the result is
        // 0.
        assertEquals(0f, SolrovioUtils.computeIou(new Rect(6, 0, 20, 10), box), 0);
        // Touching edges do not overlap.
        assertEquals(0f, SolrovioUtils.computeIou(new Rect(10, 0, 20, 10), box), 0);
    }
}
