/*
 * Runs each job of emxPLMDictionaryProgram_mxJPO directly on a Context built from a host data
 * file, which supplies the MQL answers, business objects and session values. Before every test the
 * shared dictionary cache is cleared and a fresh context on the sample host and a fresh JPO are
 * made. Most jobs are checked through what they print: run captures standard output and error, and
 * MQLCommand echoes every command as "mql> ...", so assertions can match the exact commands and
 * their order. Migrations are also checked through the status marker they leave, and the faulty
 * host file drives the failure paths.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.dassault_systemes.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.dassault_systemes.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;

import matrix.db.Context;
import matrix.db.JPO;

/** The jobs of the JPO, called as the server's "execute program" calls them, on the stand-in server. */
public class emxPLMDictionaryProgram_mxJPOTest
{
	/**
	 * Both paths are relative, so the tests must run with the project root as the working
	 * directory; the faulty host gives answers that send each job down its failure path.
	 */
	private static final String SAMPLE_HOST = "stubs/sample-host.txt";
	private static final String FAULTY_HOST = "src/test/resources/faulty-host.txt";
	private static final String[] NO_ARGS = new String[0];
	/**
	 * The factory hands out one instance for the whole process, so its cache outlives each test
	 * and each context.
	 */
	private static final IPLMDictionaryPublicItf DICTIONARY = new IPLMDictionaryPublicFactory().getDictionary();

	private Context _ctx;
	private emxPLMDictionaryProgram_mxJPO _jpo;
	private String _out;

	@BeforeEach
	void setUp() throws Exception
	{
		// The cache is keyed by command text alone, not by context, so without this an answer read
		// from one host file would be given for another in a later test.
		DICTIONARY.invalidate(null, 3, null);
		_ctx = new Context(SAMPLE_HOST);
		// Each test gets a new JPO built with no arguments, the way ExecuteProgram builds it.
		_jpo = new emxPLMDictionaryProgram_mxJPO(_ctx, NO_ARGS);
	}

	/** Runs a job, keeping what it prints in _out. */
	private <T> T run(Callable<T> job) throws Exception
	{
		PrintStream l_out = System.out;
		PrintStream l_err = System.err;
		ByteArrayOutputStream l_bytes = new ByteArrayOutputStream();
		// One autoflushing stream takes both out and err, so _out keeps their messages in the
		// order they were printed.
		PrintStream l_capture = new PrintStream(l_bytes, true);
		System.setOut(l_capture);
		System.setErr(l_capture);
		try
		{
			return job.call();
		}
		finally
		{
			// The streams are restored in finally, so a job that throws still gives back the real
			// console, and _out holds what it printed before failing.
			System.setOut(l_out);
			System.setErr(l_err);
			_out = l_bytes.toString();
		}
	}

	private String status(String marker) throws Exception
	{
		// Reads the marker a migration leaves; for example, FINISHED after a full run.
		return emxPLMDictionaryProgram_mxJPO.getMigrationStatus(_ctx, marker);
	}

	@Test
	void invalidateCacheMakesTheDictionaryReadTheSchemaAgain() throws Exception
	{
		Context l_faulty = new Context(FAULTY_HOST);
		// This first query fills the cache with the sample host's TRUE; invalidateCache must empty
		// the cache, or the query on the faulty context would get that cached TRUE instead of the
		// faulty host's answer.
		assertTrue(DICTIONARY.isKindOfType(_ctx, "VPLMtyp/Port", "PLMPort"));
		assertEquals(0, _jpo.invalidateCache(l_faulty, NO_ARGS));
		assertFalse(DICTIONARY.isKindOfType(l_faulty, "VPLMtyp/Port", "PLMPort"));
	}

	@Test
	void buildDefinitionstreamGivesTheDictionaryFiles() throws Exception
	{
		// The stream joins the text of every dictionary block of the host file, so one file's JSON
		// appears in it verbatim.
		assertTrue(new String(_jpo.buildDefinitionstream(_ctx, NO_ARGS)).contains("{\"name\": \"PLMCoreReference\"}"));
	}

	@Test
	void compileOOTBDictionaryFailsOnBrokenJson() throws Exception
	{
		// The faulty host holds JSON that fails to parse; run keeps the compile error off the
		// console.
		assertTrue(_jpo.compileOOTBDictionary(_ctx, NO_ARGS));
		assertFalse(run(() -> _jpo.compileOOTBDictionary(new Context(FAULTY_HOST), NO_ARGS)));
	}

	@Test
	void migrMValAttributesRunsItsScriptOnce() throws Exception
	{
		// The echoed run line ends with the script name and is followed directly by its commands,
		// which shows that the script starts a transaction before removing Components from Part.
		// Weight is never removed. On the second call the marker is found and no script is run.
		assertEquals(0, (int) run(() -> _jpo.migrMValAttributes(_ctx, NO_ARGS)));
		assertTrue(_out.contains("KWDDMAMigrMVal.mql\nmql> start transaction\n"
				+ "mql> mod type VPLMtyp/Part remove attribute VPLMatt/Part/Components\n"));
		assertTrue(_out.contains("mql> mod attribute VPLMatt/Part/Components multivalue\n"));
		assertTrue(_out.contains("mql> transition attribute from temp_VPLMatt/Part/Components relationship VPLMrel/Part/Components"
				+ " orderby VPLMsys/RANK to VPLMatt/Part/Components cleanup\n"));
		assertFalse(_out.contains("remove attribute VPLMatt/Part/Weight"));
		assertEquals("FINISHED", status("KWDDMAMValAttributes"));
		assertEquals(0, (int) run(() -> _jpo.migrMValAttributes(_ctx, NO_ARGS)));
		assertTrue(_out.contains("migration already executed"));
		assertFalse(_out.contains("mql> run"));
	}

	@Test
	void migrNoNameMappingRenamesPackagesTypesAndAttributes() throws Exception
	{
		// Each name loses its prefix: VPLMpac/PartPkg becomes PartPkg, and
		// Part.VPLMatt/Part/Weight becomes Weight.
		assertEquals(0, (int) run(() -> _jpo.migrNoNameMapping(_ctx, NO_ARGS)));
		assertTrue(_out.contains("mql> modify package \"VPLMpac/PartPkg\" name PartPkg\n"));
		assertTrue(_out.contains("mql> modify type \"VPLMtyp/Part\" name Part\n"));
		assertTrue(_out.contains("mql> modify attribute \"Part.VPLMatt/Part/Weight\" name Weight\n"));
		assertEquals("FINISHED", status("KWDDMANoNameMapping"));
	}

	@Test
	void removeIRPCCustoFromERPackagesKeepsIRPCPackages() throws Exception
	{
		// Only ERPkg loses its IRPCCusto property; CustoPkg and NTMigDSSamplesDepPack get no
		// modify command.
		assertEquals(0, (int) run(() -> _jpo.removeIRPCCustoFromERPackages(_ctx, NO_ARGS)));
		assertTrue(_out.contains("mql> modify package ERPkg remove property IRPCCusto\n"));
		assertFalse(_out.contains("mql> modify package CustoPkg"));
		assertFalse(_out.contains("mql> modify package NTMigDSSamplesDepPack"));
		assertEquals("FINISHED", status("PLMDictionaryRemoveIRPCCusto"));
	}

	@Test
	void migrNoBasicsMappingChecksThenRepairsSyncSpecs() throws Exception
	{
		// With -check the job only reports the new SyncSpec content and runs no mod path; the
		// second call, without it, updates p1 and leaves p2 alone.
		assertEquals(0, (int) run(() -> _jpo.migrNoBasicsMapping(_ctx, new String[] { "-check" })));
		assertTrue(_out.contains("Impact in p1. New content=owner,current\n"));
		assertFalse(_out.contains("mql> mod path"));
		assertEquals(0, (int) run(() -> _jpo.migrNoBasicsMapping(_ctx, NO_ARGS)));
		assertTrue(_out.contains("mql> mod path p1 SyncSpec owner,current\n"));
		assertFalse(_out.contains("mql> mod path p2"));
		assertEquals("FINISHED", status("PLMDictionaryNoBasicsMapping"));
	}

	@Test
	void migrNoBasicsMappingCountsFailedUpdates() throws Exception
	{
		// On the faulty host the update of p1 fails, and the job returns 1, the count of failed
		// updates.
		assertEquals(1, (int) run(() -> _jpo.migrNoBasicsMapping(new Context(FAULTY_HOST), NO_ARGS)));
		assertTrue(_out.contains("ERROR, fail to update p1 with owner\n"));
	}

	@Test
	void resetVaultToDefaultNeedsARole() throws Exception
	{
		// With the sample host's role the vault becomes vplm; the faulty host has no role, so the
		// job returns 1 and the context's vault is eService Production.
		assertEquals(0, _jpo.resetVaultToDefault(_ctx, NO_ARGS));
		assertEquals("vplm", _ctx.getVault().getName());
		Context l_noRole = new Context(FAULTY_HOST);
		assertEquals(1, _jpo.resetVaultToDefault(l_noRole, NO_ARGS));
		assertEquals("eService Production", l_noRole.getVault().getName());
	}

	@Test
	void propagatePropertiesParsesTypeModeAndAdmin() throws Exception
	{
		// The admin value carries a trailing carriage return and is still read as true; the type
		// list is split on the comma, and each type gives one line of systemOut.
		HashMap<String, Object> l_result = _jpo.propagateProperties(_ctx,
				new String[] { "-type", "VPLMtyp/Part,VPLMtyp/Port", "-mode", "2", "-admin", "true\r" });
		assertEquals(true, l_result.get("succeeded"));
		assertEquals("VPLMtyp/Part mode 2 admin true\nVPLMtyp/Port mode 2 admin true\n", l_result.get("systemOut"));
		// Mode 3 is refused by propagateProperties, and the job reports this as succeeded false
		// rather than letting an exception reach the test.
		assertEquals(false, run(() -> _jpo.propagateProperties(_ctx, new String[] { "-mode", "3" })).get("succeeded"));
	}

	@Test
	void getTypesExtPrintsTheTypes() throws Exception
	{
		run(() ->
		{
			_jpo.getTypesExt(_ctx, new String[] { "-admin", "true" });
			return null;
		});
		// Each type prints as name|derived, one per line.
		assertTrue(_out.contains("\nVPLMtyp/Part|PLMCoreReference\nVPLMtyp/Port|PLMPort\n"));
	}

	@Test
	void addBusWritesItsFileAndRunsIt() throws Exception
	{
		run(() ->
		{
			_jpo.addBus(_ctx, "list type *;\nmod bus p1 Weight 2;\n", "addBus.mql", "addBus", "sub");
			return null;
		});
		// The environment variable named property must be set, since the file is written under
		// that directory in addBus/sub.
		Path l_file = Paths.get(System.getenv("property"), "addBus", "sub", "addBus.mql");
		assertEquals("list type *;\nmod bus p1 Weight 2;\n", Files.readString(l_file));
		// Running the file echoes its path and then each command without its semicolon.
		assertTrue(_out.contains("mql> run " + l_file + "\nmql> list type *\nmql> mod bus p1 Weight 2\n"));
	}

	@Test
	void runCommandRunsPackedCommandsAsAFile() throws Exception
	{
		HashMap<String, String> l_args = new HashMap<>();
		l_args.put("mqlCmd", "list type *;");
		// Without filePrefix the command is not run, and the error text is returned instead of
		// thrown.
		assertEquals(">>ERROR<< Command not executed", emxPLMDictionaryProgram_mxJPO.runCommand(_ctx, JPO.packArgs(l_args)));
		l_args.put("filePrefix", "my types");
		// The space in the prefix becomes an underscore in the file name, the command is wrapped
		// in trigger off, verbose off and trigger on, and the return value is the list output.
		assertEquals("VPLMtyp/Part\nVPLMtyp/Port", run(() -> emxPLMDictionaryProgram_mxJPO.runCommand(_ctx, JPO.packArgs(l_args))));
		assertTrue(_out.contains("_my_types.mql\nmql> trigger off\nmql> verbose off\nmql> list type *\nmql> trigger on\n"));
	}

	@Test
	void removeDMSStatusRemovesThePropertyEverywhere() throws Exception
	{
		run(() ->
		{
			emxPLMDictionaryProgram_mxJPO.removeDMSStatus(_ctx, NO_ARGS);
			return null;
		});
		// Both the type and the attribute lose DMSStatus, and the job reports success.
		assertTrue(_out.contains("mql> modify type \"VPLMtyp/Part\" remove property DMSStatus\n"));
		assertTrue(_out.contains("mql> modify attribute \"VPLMatt/Part/Weight\" remove property DMSStatus\n"));
		assertTrue(_out.contains("ended successfully"));
	}

	@Test
	void removeDMSStatusFailsOnCommandOutput() throws Exception
	{
		Context l_faulty = new Context(FAULTY_HOST);
		Exception l_error = assertThrows(Exception.class, () -> run(() ->
		{
			emxPLMDictionaryProgram_mxJPO.removeDMSStatus(l_faulty, NO_ARGS);
			return null;
		}));
		// The faulty host answers the remove with a Warning line, not an Error line, so MQLCommand
		// returns it normally; removeDMSStatus treats that output as a failure and throws with it
		// quoted.
		assertEquals("<<runCommand>>: >>ERROR<< 'Warning: no property DMSStatus on type VPLMtyp/Part'", l_error.getMessage());
	}

	@Test
	void updatemxTNRRemovesPortsFromTheUniqueKeyAndFinishesWhenNoneIsListed() throws Exception
	{
		assertTrue(run(() -> _jpo.updatemxTNR(_ctx, NO_ARGS)));
		// Port is taken out of the mxTNR unique key. With nothing listed on the faulty host, the
		// job still returns true and records FINISHED.
		assertTrue(_out.contains("mql> modify uniquekey mxTNR remove type \"VPLMtyp/Port\"\n"));
		assertEquals("FINISHED", status("PLMDictionaryUpdatemxTNR"));
		Context l_noPackage = new Context(FAULTY_HOST);
		assertTrue(run(() -> _jpo.updatemxTNR(l_noPackage, NO_ARGS)));
		assertEquals("FINISHED", emxPLMDictionaryProgram_mxJPO.getMigrationStatus(l_noPackage, "PLMDictionaryUpdatemxTNR"));
	}

	@Test
	void migrationsRefuseARunningTransaction()
	{
		// Marks the context's transaction active; each migration must then throw rather than run
		// while a transaction is open.
		_ctx.start(true);
		assertThrows(Exception.class, () -> run(() -> _jpo.migrMValAttributes(_ctx, NO_ARGS)));
		assertThrows(Exception.class, () -> run(() -> _jpo.migrNoNameMapping(_ctx, NO_ARGS)));
		assertThrows(Exception.class, () -> run(() -> _jpo.removeIRPCCustoFromERPackages(_ctx, NO_ARGS)));
		assertThrows(Exception.class, () -> run(() -> _jpo.migrNoBasicsMapping(_ctx, NO_ARGS)));
		assertThrows(Exception.class, () -> run(() -> _jpo.updatemxTNR(_ctx, NO_ARGS)));
	}
}
