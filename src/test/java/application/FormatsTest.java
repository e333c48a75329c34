/*
 * Checks the format classes' readers on small files that SampleFiles writes into a fresh temporary
 * folder per test, and the Grams multifile writer by reading its own output back. The format
 * classes report largely through static fields: writer settings are set before writing, and values
 * are checked only after the call that fills them. Nircal_2, Us_2 and Alligator_2 keep part or all
 * of their results on the instance.
 */
package application;

import static org.junit.jupiter.api.Assertions.*;

import Alligator.Alligator_2;

import Grams.Grams_2;

import JCamp.JCamp_2;

import Nircal.Nircal_2;

import Opus.Opus_2;

import Us.Us_2;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The readers (and the Grams writer) of the format classes on files made here. */
public class FormatsTest {

	/**
	 * Not static: JUnit gives each test its own folder.
	 */
	@TempDir
	Path dir;

	File file(String name) {
		return dir.resolve(name).toFile();
	}

	@Test
	void gramsMultifileWithUnevenXReadsBack() throws Exception {
		float[] x = { 1100f, 1101f, 1103f, 1110f };
		float[][] y = { { 1f, 2f, 3f, 4f }, { 5f, 6f, 70f, 8f } };
		// The writer takes these header values from static fields, so they are set before
		// writeMultiSPC.
		Grams_2.xtype = 1;
		Grams_2.ytype = 129;
		Grams_2.type_uneven = true;
		Grams_2.res = 8.0;
		Grams_2.sn = "Probe 7";
		Grams_2.source = "SS2500";
		Grams_2.footer = "OPERATOR=me\r\n";
		Grams_2.ave = 16;
		Grams_2.inttime = 0.25;
		// 4 points, 2 spectra, range 1100 to 1110, with explicit x values because the spacing is
		// uneven.
		Grams_2.writeMultiSPC(file("m.spc").getPath(), 4, 2, 1100, 1110, y, SampleFiles.DATE, x);

		// Reset before reading so the asserts show that getSpectra sets them from the file.
		Grams_2.type_uneven = false;
		Grams_2.sn = "";
		assertEquals(0, Grams_2.getSpectra(file("m.spc").getPath()));
		assertEquals(2, Grams_2.ns);
		assertEquals(4, Grams_2.nw);
		assertEquals(1100.0, Grams_2.sw);
		assertEquals(1110.0, Grams_2.ew);
		assertEquals(1, Grams_2.xtype);
		assertEquals(129, Grams_2.ytype);
		assertTrue(Grams_2.type_uneven);
		assertArrayEquals(x, Grams_2.xdata);
		assertArrayEquals(y[0], Grams_2.spect[0]);
		assertArrayEquals(y[1], Grams_2.spect[1]);
		// max is the largest y over both spectra, 70.
		assertEquals(70.0, Grams_2.max);
		assertEquals(8.0, Grams_2.res);
		assertEquals("Probe 7", Grams_2.sn);
		assertArrayEquals(new int[] { 2024, 3, 5, 14, 30, 0 }, Grams_2.dates);
		assertEquals(16, Grams_2.ave);
		assertEquals(0.25, Grams_2.inttime);
		assertEquals("OPERATOR=me\r\n", Grams_2.footer);
		assertTrue(Grams_2.SS2500found);
	}

	@Test
	void cflListIsReadLineByLineToItsEnd() throws Exception {
		SampleFiles.text(file("l.cfl"), "name,Protein\r\na.spc,1.5\r\nb.spc,2.5\r\n");
		// ReadCFL(path) opens the list; each later ReadCFL() returns one line without its CRLF.
		Grams_2.ReadCFL(file("l.cfl").getPath());
		assertEquals("name,Protein", Grams_2.ReadCFL());
		assertEquals("a.spc,1.5", Grams_2.ReadCFL());
		// The test takes a position within 5 bytes of the limit as the end of the list: not
		// reached after the second line, reached after the last.
		assertFalse(Grams_2.roBuf.position() > Grams_2.roBuf.limit() - 5);
		assertEquals("b.spc,2.5", Grams_2.ReadCFL());
		assertTrue(Grams_2.roBuf.position() > Grams_2.roBuf.limit() - 5);
		Grams_2.CloseCFL();
	}

	@Test
	void jcampAffnAndAsdfTablesReadToTheSameValues() throws Exception {
		SampleFiles.text(file("a.jdx"), SampleFiles.jcamp(false));
		SampleFiles.text(file("d.dx"), SampleFiles.jcamp(true));
		// Reading the header also fills the spectrum: 20 points from 1100 to 1138 at spacing 2.
		new JCamp_2().readJChead(file("a.jdx").getPath());
		assertEquals(1, JCamp_2.ns);
		assertEquals(20, JCamp_2.nw);
		assertEquals(1100.0, JCamp_2.sw);
		assertEquals(1138.0, JCamp_2.ew);
		assertEquals(2.0, JCamp_2.wi);
		assertEquals(4.0, JCamp_2.res);
		assertEquals("Affn", JCamp_2.sn);
		assertEquals(3, JCamp_2.xtype);
		assertEquals(2, JCamp_2.ytype);
		assertArrayEquals(SampleFiles.JCAMP, JCamp_2.spect[0], 1e-6f);
		// The DIFDUP file must decode to the same 20 values as the AFFN one.
		JCamp_2.getSpectra(file("d.dx").getPath());
		assertEquals(20, JCamp_2.spect[0].length);
		assertArrayEquals(SampleFiles.JCAMP, JCamp_2.spect[0], 1e-6f);
	}

	@Test
	void jcampBlocksGiveOneSpectrumEach() throws Exception {
		String one = SampleFiles.jcamp(false);
		// Two blocks: the second doubles YFACTOR and changes both units, so its first value is 1.0
		// and the x and y types come from it; the name comes from the outer title.
		SampleFiles.text(file("b.jdx"), "##TITLE=Both\n##BLOCKS=2\n" + one + one.replace("##YFACTOR=0.001", "##YFACTOR=0.002")
				.replace("##XUNITS=NANOMETERS", "##XUNITS=1/CM").replace("##YUNITS=ABSORBANCE", "##YUNITS=REFLECTANCE")
				+ "##END=\n");
		JCamp_2.getSpectra(file("b.jdx").getPath());
		assertEquals(2, JCamp_2.ns);
		assertEquals("Both", JCamp_2.sn);
		assertEquals(1.0f, JCamp_2.spect[1][0], 1e-6f);
		assertEquals(1, JCamp_2.xtype);
		assertEquals(129, JCamp_2.ytype);
	}

	@Test
	void opusFileReadsBackItsSpectrumAndHeader() throws Exception {
		SampleFiles.opus(file("o.0"), 500, 4000, 9990, "Opus A");
		// The constructor takes the point limit, 2050, used by the static reader.
		new Opus_2(2050);
		assertEquals(0, Opus_2.ReadOpusSpc(file("o.0").getPath()));
		assertEquals(1, Opus_2.ns);
		assertEquals(500, Opus_2.nw);
		assertEquals(4000.0, Opus_2.firstx);
		assertEquals(9990.0, Opus_2.lastx);
		// (9990 - 4000) / 499 ≈ 12.004.
		assertEquals(12.004, Opus_2.spacex, 1e-3);
		assertEquals("Opus A", Opus_2.sn);
		assertEquals(8.0, Opus_2.res);
		assertEquals(1, Opus_2.xtype);
		assertEquals(2, Opus_2.ytype);
		assertArrayEquals(new int[] { 2024, 3, 5, 14, 30, 0 }, Opus_2.dates);
		assertEquals(SampleFiles.value(0, 499), Opus_2.spect[499]);
	}

	@Test
	void opusWithMorePointsThanMaxDpReturnsTheirCount() throws Exception {
		SampleFiles.opus(file("big.0"), 3000, 4000, 10000, "Big");
		new Opus_2(2050);
		// Over the limit, ReadOpusSpc returns minus the point count instead of 0.
		assertEquals(-3000, Opus_2.ReadOpusSpc(file("big.0").getPath()));
	}

	@Test
	void nircalFileGivesEachSpectrum() throws Exception {
		SampleFiles.nircal(file("n.xml"), 3, 100);
		Nircal_2 nc = new Nircal_2();
		nc.ReadSPC(file("n.xml").getPath());
		assertEquals(3, nc.spectra.size());
		assertEquals("4711", Nircal_2.sn);
		// getdata(2) loads the third spectrum into the instance fields and the static samplename.
		nc.getdata(2);
		assertEquals("N3", Nircal_2.samplename);
		assertEquals(100, nc.nw);
		assertEquals(4000.0, nc.firstx);
		assertEquals(4990.0, nc.lastx);
		assertEquals(SampleFiles.value(2, 99), nc.spect[99]);
	}

	@Test
	void usTableGivesNamesAndValues() throws Exception {
		SampleFiles.us(file("t.00D"), 3, 50);
		Us_2 vv = new Us_2(0);
		vv.ReadUShead(file("t.00D").getPath());
		assertEquals(3, vv.ns);
		// Variable names carry the unit: 50 points from 1100 to 1198 in steps of 2.
		assertEquals("1100 nm", vv.namevariable.get(0));
		assertEquals("1198 nm", vv.namevariable.get(49));
		assertEquals("U3", vv.namesample.get(2));
		// ReadUShead gives counts and names; ReadUS then loads the data.
		vv.ReadUS(file("t.00D").getPath());
		assertEquals(50, vv.namevariable.size());
		assertEquals(SampleFiles.value(1, 7), vv.data[1][7]);
	}

	@Test
	void spectraFileGivesItsFieldsAndValues() throws Exception {
		SampleFiles.spectra(file("a.spectra"), "A1", 100);
		Alligator_2 all = new Alligator_2();
		// The header read also fills spect, so the value can be checked without a further call.
		assertEquals(0, all.readSpectraHead(file("a.spectra").getPath()));
		assertEquals(1, all.ns);
		assertEquals(100, all.nw);
		assertEquals(4000.0, all.firstx);
		assertEquals(4990.0, all.lastx);
		assertEquals("SN1234", all.sn);
		assertEquals("A1", all.serie);
		assertEquals(SampleFiles.value(0, 42), all.spect[42]);
	}
}
