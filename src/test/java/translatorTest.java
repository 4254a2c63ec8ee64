/*
 * Checks translator's static conversions: toPH transliterates Cyrillic to Latin, toUNI's output
 * depends on the shared LANG and KIRILICA flags, and filter turns separators into underscores.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class translatorTest {

   /**
    * The flags are static, so they are reset after each test to keep settings from leaking between
    * tests.
    */
   @AfterEach
   void reset() {
      translator.LANG = 0;
      translator.KIRILICA = false;
   }

   @Test
   void transliteratesPassesThroughAndFilters() {
      assertEquals("SHTuka", translator.toPH("Щука"));
      assertEquals("Sum sol, ok", translator.toPH("Съм соль, ok"));
      assertNull(translator.toPH(null));

      assertEquals("Мягкий знак Ь", translator.toUNI("Мягкий знак Ь"));
      translator.LANG = 1;
      assertEquals("Привет", translator.toUNI("Привет"));
      // With LANG set to 1, toUNI keeps Cyrillic until KIRILICA is also set.
      translator.KIRILICA = true;
      assertEquals("Privet", translator.toUNI("Привет"));

      assertEquals("a_b_c_d_e_f_", translator.filter("a b.c:d|e;f`"));
      assertNull(translator.filter(null));
   }
}
