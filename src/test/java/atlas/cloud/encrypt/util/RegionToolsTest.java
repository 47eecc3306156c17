/*
 * Pins RegionTools' handling of region codes. It covers the level derived from length and trailing
 * zeros, parent and padded codes, containment, stripping of ethnic terms from names, and the SQL
 * prefix condition built from a code.
 */
package atlas.cloud.encrypt.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RegionToolsTest {

    @Test
    void levelsByLength() {
        // A bare 1 is level 0. Otherwise the level follows length, lowered by trailing zeros: 3700
        // and 370000 are level 1, 370100 is level 2, 370102000 stays at 3 and 370102001000 stays
        // at 4.
        assertEquals(0, RegionTools.getLevelByCode("1"));
        assertEquals(1, RegionTools.getLevelByCode("37"));
        assertEquals(1, RegionTools.getLevelByCode("3700"));
        assertEquals(2, RegionTools.getLevelByCode("3701"));
        assertEquals(1, RegionTools.getLevelByCode("370000"));
        assertEquals(2, RegionTools.getLevelByCode("370100"));
        assertEquals(3, RegionTools.getLevelByCode("370102"));
        assertEquals(3, RegionTools.getLevelByCode("370102000"));
        assertEquals(4, RegionTools.getLevelByCode("370102001"));
        assertEquals(4, RegionTools.getLevelByCode("370102001000"));
        assertEquals(5, RegionTools.getLevelByCode("370102001002"));
        // A comma-separated list yields 1 here, the level of its first code.
        assertEquals(1, RegionTools.getLevelByCode("370000,370102"));
        // A length outside the supported ones, such as five digits, gives -1.
        assertEquals(-1, RegionTools.getLevelByCode("12345"));
    }

    @Test
    void parentsAndFullCodes() {
        assertEquals("370100", RegionTools.getParentCode("370102"));
        assertEquals("370000", RegionTools.getParentCode("370100"));
        // A 12-digit code's parent is its 9-digit prefix, not a zero-padded 12-digit code. Above
        // level 1 comes 1, which has no parent.
        assertEquals("370102001", RegionTools.getParentCode("370102001002"));
        assertEquals("1", RegionTools.getParentCode("370000"));
        assertNull(RegionTools.getParentCode("1"));
        // Pads with zeros to 9 digits for level 4 and to 12 for level 5, and truncates to 6 digits
        // for level 3.
        assertEquals("370102000", RegionTools.getFullXzqdm("370102", 4));
        assertEquals("370102000000", RegionTools.getFullXzqdm("370102", 5));
        assertEquals("370102", RegionTools.getFullXzqdm("370102001002", 3));
    }

    @Test
    void containment() {
        assertTrue(RegionTools.isContain("1", "370102"));
        assertTrue(RegionTools.isContain("370000", "370102001002"));
        assertFalse(RegionTools.isContain("370102", "370000"));
        assertFalse(RegionTools.isContain("370100", "370202"));
        assertEquals("370000", RegionTools.getBigger("370102", "370000"));
        // Neither of two sibling codes contains the other, so getBigger gives null.
        assertNull(RegionTools.getBigger("370102", "370202"));
    }

    @Test
    void ethnicTermsAreStripped() {
        assertEquals("海西", RegionTools.getRegName("海西蒙古族藏族自治州"));
        assertEquals("海西自治州", RegionTools.getRegName2("海西蒙古族藏族自治州"));
    }

    @Test
    void substringConditionEscapesQuotes() {
        // 370102000000 is level 3, so its 6-digit prefix is compared. PostgreSQL's substring from
        // position 0 with length 7 yields 6 characters. In 37'1 the quote is doubled as an SQL
        // literal needs, and length 5 covers its 4 characters.
        assertEquals(" substring(f_xzqdmsys, 0, 7) = '370102'", RegionTools.getSubstringCond("370102000000"));
        assertEquals(" substring(f_xzqdmsys, 0, 5) = '37''1'", RegionTools.getSubstringCond("37'1"));
    }
}
