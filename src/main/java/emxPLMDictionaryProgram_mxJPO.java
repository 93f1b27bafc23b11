/*
 * Server-side entry points that maintain the PLM dictionary schema through MQL: cache
 * invalidation, dictionary stream export, JSON compilation, several one-shot schema migrations,
 * vault reset, property propagation and running MQL from files. The marker-guarded migrations all
 * follow one protocol. They refuse to start inside an open transaction, then find or create a
 * marker business object in a short transaction. They stop on FINISHED, otherwise set ON_GOING and
 * commit, then generate and run MQL and finally write FINISHED. getMarker, createMarker,
 * getMigrationStatus and setMigrationStatus share the marker type, vault and status attribute
 * constants, and getTmpDir supplies the directory for generated scripts. The dictionary handle
 * created in the constructor serves cache invalidation, the IRPCCusto package test and the mxTNR
 * type checks.
 */
import com.dassault_systemes.iPLMBusinessLogicsOnTypes.PLMBusinessLogicsOnTypes;
import com.dassault_systemes.iPLMDictionary.core.implementation.IPLMCoreDictionaryImpl;
import com.dassault_systemes.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.dassault_systemes.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.dassault_systemes.iPLMDictionaryUnification.IPLMDictionaryJson;
import com.dassault_systemes.iPLMDictionaryUnification.IPLMDictionaryStreamifier;
import com.dassault_systemes.iPLMDictionaryUnification.implementation.m1.IPLMDictionaryMqlCommand;
import com.dassault_systemes.iPLMDictionaryUnification.util.IPLMDicoUtils;
import com.dassault_systemes.knowledge_itfs.IKweInstance;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.jsystem.util.Sys;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.JPO;
import matrix.db.MQLCommand;
import matrix.db.PathQuery;
import matrix.db.PathQueryIterator;
import matrix.db.PathWithSelect;
import matrix.db.Query;
import matrix.util.MQLExecParams;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class emxPLMDictionaryProgram_mxJPO
{
	/**
	 * Class-level logger; only the static runCommand helper writes to it, while the other entry
	 * points fetch a logger by one of the trace names below, so each can be enabled on its own.
	 */
	private static Logger logger= LoggerFactory.getLogger( emxPLMDictionaryProgram_mxJPO.class);
	/**
	 * Dictionary handle set by the constructor; invalidateCache, removeIRPCCustoFromERPackages and
	 * updatemxTNR call into it.
	 */
	private IPLMDictionaryPublicItf _dico = null;
	/**
	 * Logger names, one per entry point or migration, passed to LoggerFactory.getLogger inside the
	 * matching method.
	 */
	private static String _traceName = "PLMDictionaryJPO";
	private static String _traceMigrMVal = "PLMDictionaryMigrMVal";
	private static String _traceMigrNoName = "PLMDictionaryMigrNoName";
	private static String _traceMigrNoBasics = "PLMDictionaryMigrNoBasics";
	private static String _traceRemoveIRPCCusto = "PLMDictionaryRemoveIRPCCusto";
    private static String _traceUpdatemxTNR = "PLMDictionaryUpdatemxTNR";

	/**
	 * Read once when the class loads: if the NO_ENABLE_MULTI_VAULT environment variable is set to
	 * any value, even an empty one, resetVaultToDefault returns 0 without computing or changing
	 * the vault.
	 */
	private static final boolean isResetVaultDeactivated = (Sys.getEnvEx("NO_ENABLE_MULTI_VAULT") != null);

	/**
	 * Markers are business objects of this type in vault vplm with revision ---, identified by
	 * name, whose status attribute records how far a migration got.
	 */
	private static final String MARKER_TYPE = "VPLMDataMigration";
	private static final String MARKER_NAME = "KWDDMAMValAttributes";
	private static final String MX_MIGSTATUS_ATTR = "VPLMsys/MigrationStatus";
	/**
	 * Status lifecycle: createMarker writes NOT_STARTED, a migration sets ON_GOING before its work
	 * and FINISHED after it. A rerun stops early only on FINISHED, so a run that ended while
	 * ON_GOING is repeated in full.
	 */
	private static final String NOT_STARTED = "NOT_STARTED";
	private static final String FINISHED_STATUS = "FINISHED";
	private static final String ON_GOING = "ON_GOING";
	/**
	 * Marker names for the no-name mapping and IRPCCusto cleanup migrations; the no-basics and
	 * mxTNR migrations build their marker names inline.
	 */
	private static final String MARKER_NAME_NONAME = "KWDDMANoNameMapping";
	private static final String MARKER_NAME_REMOVEIRPCCUSTO = "PLMDictionaryRemoveIRPCCusto";

	 /**
	     * Default constructor.
	     *
	     * @param context the eMatrix <code>Context</code> object
	     * @param args holds no arguments
	     * @throws Exception if the operation fails
	     */
	    public emxPLMDictionaryProgram_mxJPO (Context context, String[] args)
	    throws Exception
	    {
	    	// Each instance gets its dictionary handle here; methods that use _dico depend on this
	    	// having run.
	    	_dico = (new IPLMDictionaryPublicFactory()).getDictionary();
	    }


	    /**
	     * Invalidate internal cache
	     *
	     * @param context the eMatrix <code>Context</code> object
	     * @param args holds no arguments
	     * @return 0, 1 if the cache could not be reset
	     * @throws MatrixException if the operation fails
	     */
	    public int invalidateCache(Context context, String[] args)
	        throws MatrixException
	    {
	      // Any exception from the invalidation is caught, printed and turned into return code 1,
	      // so callers get a status instead of an exception. The arguments 3 and null are passed
	      // through to the dictionary as given.
	      org.slf4j.Logger logger = LoggerFactory.getLogger( _traceName);
	      try
	      {
	    	logger.debug("invalidateCache : IPLMDictionaryPublicFactory got.");
            logger.debug("invalidateCache : PLMDictionary got.");
	    	// On success a line carrying the current thread id is printed to standard output and 0
	    	// is returned.
	    	_dico.invalidate(context, 3, null);

	   	      System.out.println("Thread '" + Thread.currentThread().getId() + "' INFO: PLMDictionary cache reseted.");

	      } catch(Exception e)
	      {
	    	  logger.debug("invalidateCache : Cannot get PLMdictionary  ");
	    	  e.printStackTrace();
	    	  return (1);
	      }
	      return (0);
	    }
	    /**
	     * Get Whole dictionary stream
	     *
	     * @param ctx the eMatrix <code>Context</code> object
	     * @param args holds no arguments
	     * @return the printed dictionary as bytes
	     * @throws MatrixException if the operation fails
	     */
	    public byte[] buildDefinitionstream(Context ctx, String[] args)
	            throws MatrixException
	     {
	      	      	System.out.println("get the PLM Dictionary Stream through JPO (Start)");
	      	    	try
	      	    	{

	      	    		// Both package lists are passed empty, so the streamifier builds the
	      	    		// stream without any package restriction from this caller; the text
	      	    		// accumulates in a StringWriter.
	      	    		IPLMDictionaryStreamifier l_streamifier = IPLMDictionaryStreamifier.get();
	      			List<String> l_listWLpac = new ArrayList<String>();
	      	    		List<String> l_listWithoutCheckpac = new ArrayList<String>();
	      			StringWriter l_writer = new StringWriter();
	      			l_streamifier.buildDefinitionStream(ctx, l_listWLpac, l_listWithoutCheckpac, l_writer);
	      			l_writer.flush();
	      	    	l_writer.close();
	      	    	System.out.println("get the PLM Dictionary Stream through JPO (End)");
	      			// getBytes is called without a charset, so the text is encoded with the
	      			// platform default charset.
	      			return l_writer.getBuffer().toString().getBytes();
	      	    	}
	      		catch (Exception e)
	      	    	{
	      			e.printStackTrace();
	      			// Every failure, checked or not, is rethrown as a RuntimeException that keeps
	      			// the original as its cause, so callers see no MatrixException from this path.
	      			throw new RuntimeException("Unable to get dictionary stream: "
	      					+ e.getMessage(), e);
	      		}

	      	    }
	     /**
	      * Compile OOTB Json files
	      * @param context the eMatrix <code>Context</code> object
	      * @param args holds no arguments
	      * @return true if compilation is OK
	      * @throws Exception
	      */
	    public boolean compileOOTBDictionary (Context context, String[] args) throws Exception {

	    		// Compiles the dictionary named OOTB with the flag true and returns the compiler's
	    		// boolean as is; exceptions propagate to the caller.
	    		IPLMDictionaryJson dicojson = new IPLMDictionaryJson(context);
	    		boolean res = dicojson.compileDictionary("OOTB",true);
	    		return res;
	    }

	    /**
	     *  KWD/DMA Multivalued Attribute migration JPO
	     * @param context the eMatrix <code>Context</code> object
	     * @param args holds no arguments
	     * @return 0 in case of success
	     * @throws Exception
	     */
		public int migrMValAttributes(Context context, String[] args ) throws Exception
		{
			// Turns attributes that were emulated by a side relationship into real multivalue
			// attributes. It scans the IRPCCusto VPLMpac packages for such attributes, generates
			// one MQL script that rebuilds each attribute and transfers its values, then runs the
			// script.
			Logger logger= LoggerFactory.getLogger( _traceMigrMVal);
			logger.debug("migrMValAttributes : Start.");

			// The method opens and commits its own transactions around the marker and the final
			// status, so it refuses to run inside a caller's transaction.
			if (context.isTransactionActive())
			{
				String l_stError = "TRANSACTION MUST NOT BE ALREADY STARTED!! ";
				System.err.println(l_stError);
	    		throw new Exception(l_stError);
			}

			context.setApplication("VPLM");
			// This transaction covers only the marker check. It is committed before the scan so
			// that the generated script, which issues its own start and commit transaction
			// commands, runs with no transaction open.
			context.start(true,true, true);


			// getMarker returns null unless exactly one marker with this name exists; in that case
			// a new marker with status NOT_STARTED is created in this transaction.
			if(null == getMarker(context, MARKER_NAME))
				createMarker(context, MARKER_NAME);

			// FINISHED aborts the marker transaction and returns 0. NOT_STARTED moves to ON_GOING.
			// An existing ON_GOING is left as is and the migration runs again.
			String migrationStatus = getMigrationStatus(context, MARKER_NAME);
			if (FINISHED_STATUS.equals(migrationStatus))
			{
				String l_stError = "\n\n ENOVIA KWD/DMA multivalutated attributes migration already executed...\n\n";
				System.err.println(l_stError);
				logger.debug(l_stError);
				context.abort();
				return 0;
			}
			else if (NOT_STARTED.equals(migrationStatus))
				setMigrationStatus(context, MARKER_NAME, ON_GOING);

			context.commit();

			String cmd="";
			// Maps each multivalued attribute's short name to the admin name of its owner. Because
			// the key is the short name alone, two owners with a same-named attribute keep only
			// the owner scanned last.
			HashMap<String, String> owningTypeOfAttributes = new HashMap<String, String>();
			IPLMDictionaryMqlCommand dicMqlPack = new IPLMDictionaryMqlCommand();
			IPLMDictionaryMqlCommand dicMqlAtts = new IPLMDictionaryMqlCommand();
			IPLMDictionaryMqlCommand dicMqlRel = new IPLMDictionaryMqlCommand();
			IPLMDictionaryMqlCommand dicMqlRun = new IPLMDictionaryMqlCommand();

			// Lists the members of each VPLMpac package whose IRPCCusto property is TRUE: one line
			// per package, with the members separated by commas.
			cmd="list package VPLMpac/* where 'property[IRPCCusto].value==\"TRUE\"' select member dump;";
			dicMqlPack.append(cmd);
			logger.debug("migrMValAttributes : Start.");
			List<String> packs = dicMqlPack.tokenizedMql(context, "\n");
			logger.debug("migrMValAttributes : # of objets to review " + packs.size() + ".");
			for (String tok : packs) {
				// returnDelims is true, so the commas come back as tokens of their own; they match
				// none of the startsWith tests and are skipped. A member token reads as its kind,
				// a space and its name, for example type VPLMtyp/Part.
				StringTokenizer st = new StringTokenizer(tok, ",", true);
				while (st.hasMoreElements()) {
					String tokMember = st.nextToken();

					// Types and interfaces are always examined; relationships only when
					// isAnInstance finds at most one slash in the token.
					if (tokMember.startsWith("type ")
							|| tokMember.startsWith("interface ")
							|| (tokMember.startsWith("relationship ") && isAnInstance(tokMember))) {
						// Prints the attributes declared directly on the member, separated by |;
						// each name has the form VPLMatt/<owner>/<attribute>, which the split
						// below relies on.
						cmd = "print " + tokMember + " select immediateattribute.name dump |;";
						dicMqlAtts.append(cmd);
						List<String> ImmedAtts = dicMqlAtts.tokenizedMql(context);
						for (String immedatt : ImmedAtts) {
							// An attribute counts as multivalued when a relationship with the same
							// path under VPLMrel/ exists. For VPLMatt/Part/Tags the lookup is list
							// relationship VPLMrel/Part/Tags, and any non-empty answer marks the
							// attribute.
							cmd = "list relationship " + immedatt.replaceFirst("VPLMatt/", "VPLMrel/") + ";";
							dicMqlRel.append(cmd);
							String multival = dicMqlRel.mql(context);
							if (!multival.isEmpty()) {
								String pathToAtt[] = immedatt.split("/");
								String kindOfobject;
								// pathToAtt[1] is the owner's short name (used only in the log)
								// and pathToAtt[2] the attribute's short name, which becomes the
								// map key.
								String attribute = pathToAtt[2];
								if (tokMember.startsWith("type")) {
									kindOfobject = "type ";
									owningTypeOfAttributes.put(attribute,
											tokMember.replace("type ", ""));
								} else if (tokMember.startsWith("interface")) {
									kindOfobject = "extension ";
									owningTypeOfAttributes.put(attribute,
											tokMember.replace("interface ", ""));
								} else {
									// relationship instance
									kindOfobject = "instance ";
									owningTypeOfAttributes.put(attribute,
											tokMember.replace("relationship ", ""));
								}
								logger.debug("migrMValAttributes :" + attribute
										+ " is a multival att, it is owned by the "
										+ kindOfobject + " " + pathToAtt[1]);
							}
						}
					}
				}
			}

			/* We can now define the script to migrate multival attribute */

			String myscript = "";
			//for each attribute
			Set<Map.Entry<String, String>> attributes = owningTypeOfAttributes.entrySet();
			// For each entry the script detaches the attribute from its owner and renames it to a
			// temporary name. It copies it back under the original name as multivalue and
			// reattaches it, then transitions the values held on the side relationship, ordered by
			// VPLMsys/RANK, into the new attribute. Finally it deletes the temporary attribute and
			// the relationship.
			for (Map.Entry<String, String> att : attributes) {
				// get the value of the attributes : ex attributeName is Components
				String attributeName= att.getKey();
				String owner=att.getValue();
				//the type
				String adminName;
				String adminType ;
				// The owner prefix selects the admin kind and the short name: owner VPLMitf/Ext1
				// gives interface, Ext1 and attribute VPLMatt/Ext1/<name>. Any other prefix throws
				// before a script is written and leaves the marker ON_GOING.
				if(owner.startsWith("VPLMtyp/")){
					adminName = owner.replace("VPLMtyp/","");
					adminType = "type";
				}else if(owner.startsWith("VPLMitf/")){
					adminName = owner.replace("VPLMitf/","");
					adminType = "interface";
				}else if(owner.startsWith("VPLMrel/")){
					adminName = owner.replace("VPLMrel/","");
					adminType = "relationship";
				}else{
					System.out.println("migrMValAttributes :  cannot find the owner of "  + owner);
					throw (new MatrixException());
				}

				cmd="";
				String  attFullName = "VPLMatt/"+adminName+"/"+attributeName;
				cmd+="# treatement of "+ attFullName+ " in "+ owner+ ";\n";
				//mql for the attribute
				cmd+="start transaction;\n";
				// Detaching comes before the rename, so the owner never points at the temporary
				// attribute. The copy reuses the old definition under the old name, so only the
				// multivalue flag differs once it is reattached.
				cmd+="mod "+adminType+" "+owner+" remove attribute "+attFullName+";\n";
				// For VPLMatt/Part/Tags the temporary name is temp_VPLMatt/Part/Tags; the old
				// values stay reachable under it until the transition has read them.
				String tempName ="temp_"+ attFullName;
				cmd+="mod attribute "+attFullName+" name "+tempName+";\n";
				cmd+="copy attribute "+tempName+" "+attFullName+";\n";
				cmd+="mod attribute "+attFullName+" multivalue;\n";
				cmd+="mod "+adminType+" "+owner+" add attribute "+attFullName+";\n";
				String relFullName = "VPLMrel/"+adminName+"/"+attributeName;
				// The transition command sits between the two transaction blocks, so it runs
				// outside any transaction the script opens.
				cmd+="commit transaction;\n";//for the transaction ;
				cmd+="transition attribute from "+tempName+" relationship "+relFullName+" orderby VPLMsys/RANK to "+attFullName+" cleanup;\n";
				cmd+="start transaction;\n";
				cmd+="delete attribute "+tempName+";\n";
				cmd+="delete rel "+relFullName+";\n";
				cmd+="commit transaction;\n";//for the transaction ;
				myscript += cmd;
			}
			logger.debug("migrMValAttributes : Migration script= " + myscript);
			// The script goes into the KWDDMAMMigration subfolder of the temp directory when
			// getTmpDir can use or create it, otherwise straight into the temp directory; a
			// previous file of the same name is overwritten.
			String scriptFID = getTmpDir() + "KWDDMAMigrMVal.mql";
			try
			{
				FileWriter  l_writeFile = new FileWriter(scriptFID);
				l_writeFile.write(myscript);
				l_writeFile.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				logger.debug("migrMValAttributes : End with error.");
				// A write failure returns 1 with the marker still ON_GOING, so a later call redoes
				// the whole scan.
				return 1;
			}
			logger.debug("migrMValAttributes : about to run " + scriptFID);
			dicMqlRun.append("run "+scriptFID +";");
			// The run output is only logged; the marker below is set to FINISHED whatever the
			// script reported.
			String res = dicMqlRun.mql(context);
			logger.debug("migrMValAttributes : Execution end. Result is : " + res);

			logger.debug("migrMValAttributes : End.");

			// MIGRATION STATUS
			context.start(true,true, true);
			setMigrationStatus(context, MARKER_NAME, FINISHED_STATUS);
			context.commit();

			return 0;
		}

		/**
		 * True when the text has at most one slash, because indexOf and lastIndexOf agree both for
		 * a single slash and for none (both -1). relationship VPLMrel/Link gives true;
		 * relationship VPLMrel/A/B gives false.
		 */
		private boolean isAnInstance(String s)
		{
			int first =s.indexOf("/");
			int last = s.lastIndexOf("/");
			if(first == last)
				return true;
			return false;
		}
		/**
		 * Returns java.io.tmpdir with a trailing separator, plus KWDDMAMMigration and a separator
		 * when that folder exists or a single mkdir creates it; otherwise the bare temp directory.
		 * Example: /tmp gives /tmp/KWDDMAMMigration/.
		 */
		private static String getTmpDir()
		{
		    String tmpDir = System.getProperty("java.io.tmpdir");
		    String separatorChar = System.getProperty("file.separator");
		    if (!tmpDir.endsWith(separatorChar))
		    {
		      tmpDir += separatorChar;
		    }
		    String l_name=tmpDir;

		    tmpDir += "KWDDMAMMigration"; // temporary directory
		    File f = new File(tmpDir);
		    if (f != null && f.exists())
		    {
		      tmpDir += separatorChar;
		    }
			else if (f != null && f.mkdir())
		    {
		      tmpDir += separatorChar;
		    }
		    else
		    {
		    	tmpDir=l_name;
		    }

		    return tmpDir;
		}

		/**
		 * Creates the marker in vault vplm, revision ---, with policy VPLMDataMigration_Policy and
		 * status NOT_STARTED; it runs inside the caller's open transaction.
		 */
		private static BusinessObject createMarker(Context ctx, String name)
				throws MatrixException, IOException
		{
			AttributeList attributeList = new AttributeList();
			attributeList.addElement(new Attribute(new AttributeType(MX_MIGSTATUS_ATTR), NOT_STARTED));
			BusinessObject obj = new BusinessObject(MARKER_TYPE, name, "---", "vplm");
			obj.create(ctx, MARKER_TYPE+"_Policy", null, attributeList);
			return obj;
		}

		/**
		 * Queries vault vplm for objects of the marker type, subtypes included through
		 * setExpandType, with the given name, and selects the status attribute. One match is
		 * returned; zero or several give null.
		 */
		private static BusinessObjectWithSelect getMarker(Context ctx,String name ) throws MatrixException
		{
			StringList selectStatements = new StringList();

		    selectStatements.add("attribute[" + MX_MIGSTATUS_ATTR + "]");
		    Query query = new Query();
		    query.open(ctx);
		    query.setVaultPattern("vplm");
		    query.setBusinessObjectType(MARKER_TYPE);
		    query.setWhereExpression("name == \"" + name + "\"");
		    query.setExpandType(true);

		    BusinessObjectWithSelectList l = query.selectTmp(ctx, selectStatements);
		    if (l.size() == 1)
		        return l.getElement(0);
		    else
		       	return null;

		}

		/**
		 * Looks the marker up again and writes the new status. If getMarker returns null,
		 * setAttributeValues on the null reference throws a NullPointerException, so the marker
		 * must already exist.
		 */
		private static void setMigrationStatus(Context ctx,String name, String stat) throws MatrixException, IOException
		{
		 	AttributeList attributeList = new AttributeList();
			attributeList.addElement(new Attribute(new AttributeType(MX_MIGSTATUS_ATTR), stat));
			BusinessObjectWithSelect l_obj = getMarker(ctx,name);
			l_obj.setAttributeValues(ctx, attributeList);
			l_obj.update(ctx);
		}

		/**
		 * Reads the status from the row getMarker selected; callers run getMarker or createMarker
		 * first in the same transaction so that a marker exists.
		 */
		public static String getMigrationStatus(Context ctx,String name)  throws MatrixException, IOException
		{
			BusinessObjectWithSelect l_obj = getMarker(ctx,name);
			String l_res = l_obj.getSelectData("attribute["+MX_MIGSTATUS_ATTR+"]");
			return l_res;

		}

		/**
		 * No Name Mapping migration
		 * @param context
		 * @param args
		 * @return 0
		 * @throws Exception
		 */
		public int migrNoNameMapping(Context context, String[] args ) throws Exception
		{
			// Renames dictionary admin objects from prefixed paths to short names. For each
			// IRPCCusto VPLMpac package it generates MQL that renames the package and its types,
			// interfaces and single-slash relationships, and gives each VPLMatt attribute an owner
			// and a short name. It keeps the mapping properties on
			// eServiceSchemaVariableMapping.tcl in step with each rename.
			Logger logger= LoggerFactory.getLogger(_traceMigrNoName);
			logger.debug("migrNoNameMapping : Start.");

			if (context.isTransactionActive())
			{
				String l_stError = "TRANSACTION MUST NOT BE ALREADY STARTED!! ";
				System.err.println(l_stError);
				throw new Exception(l_stError);
			}
			context.setApplication("VPLM");
			context.start(true,true, true);

			logger.debug("Transaction started.");

			if (null == getMarker(context, MARKER_NAME_NONAME))
				createMarker(context, MARKER_NAME_NONAME);

			logger.debug("Marker got.");

			String l_migrationStatus = getMigrationStatus(context, MARKER_NAME_NONAME);
			if (FINISHED_STATUS.equals(l_migrationStatus))
			{
				String l_stError = "\n\n ENOVIA KWD/DMA noNameMapping  migration already executed...\n\n";
				System.err.println(l_stError);
				logger.debug(l_stError);
				context.abort();
				return 0;
			}
			else if (NOT_STARTED.equals(l_migrationStatus))
			{
				logger.debug("About to set the marker to ON_GOING.");
				setMigrationStatus(context, MARKER_NAME_NONAME, ON_GOING);
			}

			context.commit();

			logger.debug("Marker set to ON_GOING.");

			IPLMDictionaryMqlCommand dicMqlPack = new IPLMDictionaryMqlCommand();
			IPLMDictionaryMqlCommand dicMqlAtts = new IPLMDictionaryMqlCommand();
			IPLMDictionaryMqlCommand dicMqlRun = new IPLMDictionaryMqlCommand();
			System.out.println("NoName mapping migration not yet done for KWD and DMA");

			String l_cmd="";

			// The whole script runs as one transaction: a start line is added here and a commit
			// line after the last package, around every generated command.
			String myscript = "";

			myscript += l_cmd;
			myscript += "start transaction;\n";
			// Selecting name before member makes each line start with the package name
			// (VPLMpac/...); that token reaches the else branch below, which renames the package
			// itself.
			l_cmd = "list package VPLMpac/* where 'property[IRPCCusto].value==\"TRUE\"' select name member dump;";
			dicMqlPack.append(l_cmd);
			List<String> packs = dicMqlPack.tokenizedMql(context, "\n");
			logger.debug(" # of packages to review " + packs.size() + ".");
			for (String tok : packs)
			{
				System.out.println("token :"+tok);
				// Same comma tokenizing as in migrMValAttributes: the comma tokens fall through
				// both branches without effect.
				StringTokenizer st = new StringTokenizer(tok, ",", true);
				while (st.hasMoreElements())
				{
					String tokMember = st.nextToken();
					System.out.println("member :"+tokMember);

					if (tokMember.startsWith("type ")
							|| tokMember.startsWith("interface ")
							|| (tokMember.startsWith("relationship ") && isAnInstance(tokMember)))
					{
						String adminType="";
						// adminType keeps a trailing space so it can precede a name directly; its
						// trimmed form is the prefix of the mapping property names, such as type_
						// or interface_.
						if(tokMember.startsWith("type"))
							adminType ="type ";
						else if(tokMember.startsWith("interface"))
							adminType ="interface ";
						else if (tokMember.startsWith("uniquekey"))
							adminType ="uniquekey ";
						else if (tokMember.startsWith("relationship"))
							adminType ="relationship ";
						else System.out.println("Unknown adminType " + tokMember);

						//they are browsed and treated
						//Step 1 : find the attributes
						l_cmd = "print " + tokMember + " select name immediateattribute.name dump |;";
						// The output lists the member's own name first, then its direct
						// attributes, separated by |. The name takes the else branch and emits the
						// member's rename, so that rename sits in the script before the attribute
						// commands that refer to the short owner name.
						dicMqlAtts.append(l_cmd);
						List<String> AllTokens = dicMqlAtts.tokenizedMql(context);
						for (String tokenAtt : AllTokens)
						{
							System.out.println("tokenAtt :"+tokenAtt);
							if(tokenAtt.startsWith("VPLMatt/")){
								//TREATEMENT OF EACH ATTRIBUTE
								String key = tokenAtt.replaceAll("/","@");// 	remplace tous les / par @  ex VPLMatt@Name
								String [] path = tokenAtt.split("/");
								String adminName = path[1];
								String attrname =path[2];
								// mql command
								l_cmd = "modify attribute \"" + tokenAtt + "\" owner  "+  adminType + " "+ adminName+ ";\n";
								l_cmd += "modify attribute \"" + adminName + "." + tokenAtt + "\" name  "+  attrname + ";\n";
								l_cmd += "modify program \"eServiceSchemaVariableMapping.tcl\" add property attribute_" + adminName + "." +attrname + " to attribute " + adminName + "." +attrname;
								l_cmd += " remove property \"attribute_" + key + "\" to attribute " + adminName + "."+ attrname +";\n";
								myscript += l_cmd;
							}else{
								l_cmd = "# treatement of "+ tokMember+ ";\n";
								myscript += l_cmd;
								//Calculate the Short Name
								String shortName = getShortName(tokenAtt);
								String key = tokenAtt.replaceAll("/","@");// 	remplace tous les / par @  ex VPLMatt@Name
								// mql command mod type VPLMtyp/CreateExtension name CreateExtension;
								l_cmd = "modify " +adminType+"\"" + tokenAtt + "\" name "+  shortName + ";\n";
								l_cmd += "modify program \"eServiceSchemaVariableMapping.tcl\" add property " + adminType.trim()+"_" +shortName + " to " + adminType + shortName;
								l_cmd += " remove property \"" + adminType.trim() +"_"+ key + "\" to "+ adminType.trim()+ " " + shortName +";\n";
								myscript += l_cmd;
							}
						}
					}
					else
					{
						// The package name is taken again from the whole line up to the first
						// comma; a package with no members has no comma, so the whole line is
						// used.
						if (tokMember.startsWith("VPLMpac"))
						{
							int l_commaIndex = tok.indexOf(",");
							String l_package;
							if (l_commaIndex > 0)
								l_package = tok.substring(0, l_commaIndex);
							else
								l_package = tok;

							l_cmd = "# treatement of the package  "+ l_package+ ";\n";
							myscript += l_cmd;
							//Calculate the Short Name
							String shortName = getShortName(l_package);
							// mql command mod type VPLMtyp/CreateExtension name CreateExtension;
							l_cmd = "modify package \"" + l_package + "\" name " +  shortName + ";\n";
							l_cmd += "modify program \"eServiceSchemaVariableMapping.tcl\" add property package_" + shortName + " to package " + shortName ;
							// The removed property name is rebuilt from the short name: package
							// VPLMpac/Pack1 becomes Pack1, gains property package_Pack1 and loses
							// package_VPLMpac@Pack1.
							l_cmd += " remove property \"package_VPLMpac@" + shortName + "\" to package " + shortName +";\n";
							myscript += l_cmd;
						}
					}
				}
			}

			myscript += "commit transaction;\n";

			// Same file handling as the multivalue migration: the file is written into getTmpDir,
			// a write failure returns 1 and keeps the marker ON_GOING, and the run output is only
			// logged before the marker is set to FINISHED.
			String scriptFID = getTmpDir() + "KWDDMAMigrNoName.mql";
			try
			{
				FileWriter  l_writeFile = new FileWriter(scriptFID);
				l_writeFile.write(myscript);
				l_writeFile.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				logger.debug(" End with error.");
				return 1;
			}
			logger.debug("about to run " + scriptFID);
			dicMqlRun.append("run "+scriptFID +";");
			String res = dicMqlRun.mql(context);
			logger.debug("Execution end. Result is : " + res);

			logger.debug("End.");

			// MIGRATION STATUS
			context.start(true,true, true);
			setMigrationStatus(context, MARKER_NAME_NONAME, FINISHED_STATUS);
			context.commit();

			return 0;
		}
	   /**
	    * remove the property "IRPCCusto" from the custom packages that are not IRPCCusto packages
	    * @param ctx
	    * @param args
	    * @return 0 if no error has raied
	    * @throws Exception
	    */
	   public int removeIRPCCustoFromERPackages(Context ctx, String[] args) throws Exception
	   {
			// Removes the IRPCCusto property from custom packages that the dictionary does not
			// accept as IRPCCusto packages. It uses the same marker protocol and runs the removals
			// as one generated script inside a single transaction.
			Logger logger= LoggerFactory.getLogger(_traceRemoveIRPCCusto);
			logger.debug("removeIRPCCustoFromERPackages : Start.");

			if (ctx.isTransactionActive())
			{
				String l_stError = "removeIRPCCustoFromERPackages: TRANSACTION MUST NOT BE ALREADY STARTED!! ";
				System.err.println(l_stError);
				throw new Exception(l_stError);
			}
			ctx.setApplication("VPLM");
			ctx.start(true,true, true);

			logger.debug("removeIRPCCustoFromERPackages: Transaction started.");

			if (null == getMarker(ctx, MARKER_NAME_REMOVEIRPCCUSTO))
				createMarker(ctx, MARKER_NAME_REMOVEIRPCCUSTO);

			logger.debug("removeIRPCCustoFromERPackages: Marker got.");

			String l_migrationStatus = getMigrationStatus(ctx, MARKER_NAME_REMOVEIRPCCUSTO);
			if (FINISHED_STATUS.equals(l_migrationStatus))
			{
				String l_stError = "\n\n removeIRPCCustoFromERPackages:  migration already executed...\n\n";
				System.err.println(l_stError);
				logger.debug(l_stError);
				ctx.abort();
				return 0;
			}
			else if (NOT_STARTED.equals(l_migrationStatus))
			{
				logger.debug("removeIRPCCustoFromERPackages: About to set the marker to ON_GOING.");
				setMigrationStatus(ctx, MARKER_NAME_REMOVEIRPCCUSTO, ON_GOING);
			}

			ctx.commit();

			logger.debug("removeIRPCCustoFromERPackages: Marker set to ON_GOING.");

			IPLMDictionaryMqlCommand dicMqlPack = new IPLMDictionaryMqlCommand();
			IPLMDictionaryMqlCommand dicMqlRun = new IPLMDictionaryMqlCommand();
			String l_cmd="";
			try
			{
				System.out.println("removeIRPCCustoFromERPackages: Begins ...");
				String myscript = "";
				myscript += "start transaction;\n";

				// Each output line holds the package name followed by the packages it uses,
				// separated by commas: PackA,PackB,PackC gives package PackA with used packages
				// PackB and PackC.
				l_cmd = "list package * where 'custom AND property[IRPCCusto].value==\"TRUE\"' select name usespackage dump;";
				dicMqlPack.append(l_cmd);
				List<String> packs = dicMqlPack.tokenizedMql(ctx, "\n");
				logger.debug(" removeIRPCCustoFromERPackages: # of packages to review " + packs.size() + ".");
				for (String tok : packs)
				{
					System.out.println("removeIRPCCustoFromERPackages: token = '" + tok + "'");
					String[] l_token = tok.split(",");
					// Copied into an ArrayList because the list from Arrays.asList has a fixed
					// size, and remove(0) below needs one that can shrink.
					List<String> l_listPreq = new ArrayList<String>(Arrays.asList(l_token));
					logger.debug("ListPreq size =" + l_listPreq.size());
					if (false == l_listPreq.isEmpty())
					{
						String l_package = l_token[0];
						// NTMigDSSamplesDepPack is skipped and keeps its property whatever the
						// dictionary would decide.
						if (l_package.equals("NTMigDSSamplesDepPack"))
							continue;

						// skip the 1st record (the package name)
						l_listPreq.remove(0);

						// The dictionary decides from the package name and its used packages; only
						// packages it rejects get a remove property IRPCCusto command.
						if(false == _dico.isIRPCCustoPackage(ctx, l_package, l_listPreq))
						{
							logger.debug("!!! '" + l_package + "' package has IRPCCusto property which will be removed.");
							l_cmd = "modify package " + l_package + " remove property IRPCCusto;\n";
							myscript += l_cmd;
						}
						else
						{
							logger.debug("'" + l_package + "' is an IRPCCusto package.");
						}
					}
				}
				myscript += "commit transaction;\n";

				String scriptFID = getTmpDir() + "PLMDictionaryRemoveIRPCCUsto.mql";
				try
				{
					FileWriter  l_writeFile = new FileWriter(scriptFID);
					l_writeFile.write(myscript);
					l_writeFile.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
					logger.debug(" removeIRPCCustoFromERPackages: Ends with error.");
					return 1;
				}
				logger.debug("about to run " + scriptFID);
				dicMqlRun.append("run "+scriptFID +";");
				System.out.println("removeIRPCCustoFromERPackages: About to run '"+ scriptFID + "' mql commands");
				String res = dicMqlRun.mql(ctx);
				logger.debug("removeIRPCCustoFromERPackages: Ends. Result is : '" + res + "'");


				// MIGRATION STATUS
				ctx.start(true,true, true);
				setMigrationStatus(ctx, MARKER_NAME_REMOVEIRPCCUSTO, FINISHED_STATUS);
				ctx.commit();
		   }
		   catch(Exception e)
		   {
			   // Any exception after the marker went ON_GOING is printed and rethrown, so the
			   // marker stays ON_GOING and a rerun repeats the cleanup. A failed script write
			   // instead returns 1.
			   e.printStackTrace();
			   throw(e);
		   }
		   return 0;
	   }
	   private String getShortName(String pathName)
	   {
			// Returns everything after the first slash, or the whole string when there is none (-1
			// plus 1 is 0): VPLMpac/A/B gives A/B, and Pack gives Pack.
			int l_slashIndex =  pathName.indexOf("/");
			return pathName.substring(1+l_slashIndex);
	   }


		/**
		 * No basics Mapping migration (SemanticRelations)
		 * @param context
		 * @param args
		 * @return 0 or 1 in case of error
		 * @throws Exception
		 */
		public int migrNoBasicsMapping(Context context, String[] args ) throws Exception
		{
			// With -check as first argument the method only scans and reports: no marker is read
			// or written, nothing is modified and 0 is returned. Otherwise it rewrites SyncSpec on
			// the matching SemanticRelation paths and marks the migration FINISHED.
			int iRes=0; //returned value
			boolean executeInTrx = true;//repair mode or read only
			if (args.length >0 && args[0].equals("-check"))
			{
				executeInTrx = false;
			}
			System.out.println("NoBasics migration for SemanticRelations. Repair mode="+ executeInTrx);

			org.slf4j.Logger logger = LoggerFactory.getLogger( _traceMigrNoBasics);
			logger.debug("migrNoBasicsMapping : Start.");

			if (context.isTransactionActive())
			{
				String l_stError = "TRANSACTION MUST NOT BE ALREADY STARTED!! ";
				System.err.println(l_stError);
				throw new Exception(l_stError);
			}
			if(executeInTrx)
			{
				context.setApplication("VPLM");
				context.start(true,true, true);
				logger.debug("Transaction started.");
				if (null == getMarker(context, "PLMDictionaryNoBasicsMapping"))
					createMarker(context, "PLMDictionaryNoBasicsMapping");

				logger.debug("Marker got.");

				String l_migrationStatus = getMigrationStatus(context, "PLMDictionaryNoBasicsMapping");
				if (FINISHED_STATUS.equals(l_migrationStatus))
				{
					String l_stError = "\n\n ENOVIA  noBasicsMapping  migration already executed...\n\n";
					System.err.println(l_stError);
					logger.debug(l_stError);
					context.abort();
					return 0;

				}
				else if (NOT_STARTED.equals(l_migrationStatus))
				{
					logger.debug("About to set the marker to ON_GOING.");
					setMigrationStatus(context, "PLMDictionaryNoBasicsMapping", ON_GOING);
				}

				context.commit();

				logger.debug("Marker set to ON_GOING.");
			}

			//data
			System.out.println("NoBasics mapping migration for SemanticRelations not yet done");

			// attOld[j] is replaced by attNew[j], so both arrays must keep the same length and
			// order. String.replace matches plain substrings anywhere in the text: a SyncSpec
			// containing V_user and V_version comes out with owner and majorrevision.
			String[] attOld = new String[] { "V_user", "V_organization", "V_project", "C_created", "C_modified", "LOCKSTATUS", "LOCKUSER", "PHYSICALID", "LOGICALID", "CESTAMP", "V_maturity", "V_version"};
			String[] attNew = new String[] { "owner" , "organization" , "project", "originated" , "modified" , "reserved" , "reservedby", "physicalid", "logicalid", "cestamp", "current" , "majorrevision"};

			// The scan runs in a read transaction started with start(false), so check mode reads
			// paths without opening a write transaction.
			context.start(false);
			StringList mySelect = new StringList();
			StringList selectorPath  = new StringList();


			StringList l_stId= new StringList();
			StringList l_stNewSyncSpecs = new StringList();

			mySelect.add("id");
			mySelect.add("attribute[SyncSpec]");

			PathQuery l_pathQuery = new PathQuery();
			l_pathQuery.setPathType("SemanticRelation");
			l_pathQuery.setVaultPattern("vplm");
			// Only SemanticRelation paths in vault vplm that carry the SRonAttribute interface and
			// have a non-empty SyncSpec are visited.
			l_pathQuery.setWhereExpression("interface[SRonAttribute]==TRUE AND attribute[SyncSpec] != '' ");
			PathQueryIterator itr = l_pathQuery.getIterator(context, mySelect, (short)6000, selectorPath);
	    	Object path = null;

			int i=0;
			int n=0;
			// list the pathes, selecting the attributes and edit them (remove and add of the property)
			while (itr.hasNext())
			{
				n++;
			    path = itr.next();
				PathWithSelect pathWithSelect = (PathWithSelect) (path);
				String pathId  = pathWithSelect.getSelectData("id");
				String syncSpec = pathWithSelect.getSelectData("attribute[SyncSpec]");// not more than 1 attributs
				// bChanged records whether any old name occurred; paths whose SyncSpec contains
				// none of them are counted in n but not recorded.
				boolean bChanged = false;
				for(int j = 0 ; j < attOld.length ; j++)
				{
					if(syncSpec.contains(attOld[j]))
					{
						bChanged = true;
						syncSpec = syncSpec.replace(attOld[j],attNew[j]);
					}
				}

				if(bChanged)
				{
					// IDs and new values go into two lists with the same order and are applied
					// after the scan, once the read transaction is over.
					l_stId.add(pathId);
					l_stNewSyncSpecs.add(syncSpec);
					i = i +1;
					System.out.println("Impact in "+pathId+". New content="+syncSpec);
				}
			}
			if (itr != null)
			{
				itr.close();
				itr = null;
			}
			logger.debug(" # of managed SRs  " + i + "/" + n + ".");
			System.out.println(" # of impacted SRs  " + i + "/" + n + ".");
			context.resume();

			// Updates run in write transactions committed after every 1000 commands, so a failure
			// partway keeps the batches already committed. A command that returns false is counted
			// and printed but does not stop the loop.
			if (executeInTrx)
			{
				context.start(true);
				Iterator<String> it1 = l_stId.iterator();
				Iterator<String> it2 = l_stNewSyncSpecs.iterator();
				int j = 0;
				int k=0;
				int k0 =0;
				while (it1.hasNext() && it2.hasNext())
				{
					MQLCommand l_command = new MQLCommand();
					l_command.open(context);
					String l_stIdTemp = it1.next();
					String l_syncSpecTemp = it2.next();
				    String cmd = "mod path $1 $2 $3";
				    // The path ID, the attribute name and the new value are bound to $1, $2 and $3
				    // instead of being spliced into the command text.
				    boolean bSuccess =  l_command.executeCommand(context,cmd,new String [] {l_stIdTemp,"SyncSpec",l_syncSpecTemp});
				    l_command.close(context);
				    k++;
				    if (bSuccess)
				    	k0++;
				    else
				    	System.out.println("ERROR, fail to update "+l_stIdTemp+" with "+l_syncSpecTemp);
					logger.debug("mod path " + l_stIdTemp + " SyncSpec " + l_syncSpecTemp + " ==> rc=" + bSuccess);

					j++;
					if (j == 1000)
					{
						context.commit();
						j=0;
						context.start(true);
					}
				}
				System.out.println(" # of updated pathes : "+k);
				// FINISHED is written in the last batch even when some updates failed; failures
				// show only in the printed IDs and in the return value 1, computed from k
				// (attempted) minus k0 (succeeded).
				setMigrationStatus(context, "PLMDictionaryNoBasicsMapping", FINISHED_STATUS);
				System.out.println("NoBasics mapping migration for SemanticRelations finished.");
				context.commit();
				if (k0 != k)
				{
					System.out.println("ERROR, some pathes have not been updated. "+(k-k0)+" failures on "+(k)+" Their ID can be found in the traces above.");
					iRes=1;
				}
			}

			logger.debug("migrNoBasicsMapping : End.");
			return iRes;
		}

		/**
		 * Reset the current vault of the context to the vault computed by the INFRAVaultsSelection business logic.
		 * with tracing
		 * @param ctx
		 * @param args No arguments are taken into account.
		 * @return 0 on success or when deactivated, 1 on error
		 * @throws Exception
		 */
		public int resetVaultToDefault(Context ctx, String[] args) throws Exception {

			// Asks the INFRAVaultsSelection business logic which vaults apply to the context and
			// switches the context to the returned default creation vault.
			org.slf4j.Logger l = LoggerFactory.getLogger( _traceName);
			int iResult = 0;
			if (isResetVaultDeactivated) {
				l.debug("resetVaultToDefault deactivated");
				return (iResult);
			}

			// Assertion check
			if (ctx != null && (ctx.getRole() == null || "".equals(ctx.getRole()))){
				l.debug("resetVaultToDefault without security context");
				return (1);
			}
			String vaultNameBefore = "??";
			if (ctx != null && ctx.getVault() != null)
				vaultNameBefore = ctx.getVault().getName();
			if (l.isDebugEnabled()) {
				l.debug("Context before : print context  = {}",MQLCommand.exec(ctx, "print context"));
				l.debug("Context before : ctx.getVault() = {}, ctx.getRole() = {}, ctx.getApplication() = {}, ctx.getSession().getSessionId() = {}",
						ctx.getVault().getName(), ctx.getRole(), ctx.getApplication(), ctx.getSession().getSessionId());
			}

			// Prepare computation arguments
			BusinessObject bo = null; // Not used if there is a computation context.
			// inf and param are tables of name/value pairs whose values start as null. After a
			// successful computation, param[0][1], the DefaultVaultNameForCreation entry, holds
			// the vault name passed to resetVault.
			Object[][] inf = {{"OperationId", null}};
			Object[][] param = {{"DefaultVaultNameForCreation", null}, {"OtherVaultsForCreation", null}, {"VaultsForSearch", null}};

			// Compute it by calling the AS
			if (PLMBusinessLogicsOnTypes.executeComputationServiceOnTypeBL(ctx,
					new PLMBusinessLogicsOnTypes.IBuildBRArguments() {
						@Override
						public IKweInstance buildContext() throws MatrixException {
							// The KWE instance is built from the context for CtxVaultsCore and
							// INFRAVaultsSelection, and updateFact leaves the fact unchanged.
							return IPLMCoreDictionaryImpl.computeKweInstanceFromContext(ctx,
									"CtxVaultsCore", "INFRAVaultsSelection");
						}
						@Override
						public void updateFact(IKweInstance fact) { }

					}, "INFRAVaultsSelection", "BusinessType", inf, param) == (0)){
				ctx.resetVault((String)param[0][1]);
				if (l.isDebugEnabled()) {
					l.debug("Context after being reset : print context  = {}",MQLCommand.exec(ctx, "print context"));
					l.debug("Context after being reset : ctx.getVault() = {}, ctx.getRole() = {}, ctx.getApplication() = {}, ctx.getSession().getSessionId() = {}",
							ctx.getVault().getName(), ctx.getRole(), ctx.getApplication(), ctx.getSession().getSessionId());
				}
			}
			else {
				if (l.isDebugEnabled()) {
					l.debug("Error in BL computation : ctx.getRole() = {}, ctx.getSession().getSessionId() = {}", ctx.getRole(), ctx.getSession().getSessionId());
				}
				iResult = 1;
			}
			String vaultNameAfter = "??";
			if (ctx != null && ctx.getVault() != null)
				vaultNameAfter = ctx.getVault().getName();
			// Logs the vault before and after; ?? stands for a missing context or vault, and the
			// middle word reflects iResult.
			l.debug("resetVaultToDefault : {} -- {} --> {}", vaultNameBefore, iResult==1?"ERROR":"OK", vaultNameAfter);

			return (iResult);
		}




		/**
		 * Propagate properties
		 * Propagate property from type to package
		 * Propagate property from property to type
		 * parsed parameters:  type
		 * 					   admin
		 * 					   mode
		 * @param context
		 * @param args
		 * @return HashMap <String, Object> map with (Boolean) succeeded and (String) systemOut keys
		 */
		public HashMap <String, Object> propagateProperties(Context context, String[] args) {

			// A help request, signalled by a null map from parseArguments, ends with succeeded
			// true and empty output. The map is wrapped in a HashMap because Map.of yields an
			// immutable map. Defaults: mode 1, no type list, non-admin.
			Map <String, Object> mArg = parseArguments (args);
			if (null == mArg)
				return new HashMap <String, Object> (Map.of("succeeded", true, "systemOut", ""));

			int mode = 1;
			if (null != mArg.get("mode"))
				mode = (Integer) mArg.get("mode");

			List <String> listTypes = null;
			if (null != mArg.get("type"))
				listTypes = (List <String>) mArg.get("type");

			boolean admin = false;
			if (null != mArg.get("admin"))
				admin = (Boolean) mArg.get("admin");

			HashMap <String, Object> hRes = new HashMap <String, Object> ();
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			// The propagation writes its messages to pw. The finally block adds the collected text
			// as systemOut to hRes after the return value has been computed, on both the success
			// and the failure paths.
			try {
				return (HashMap) IPLMDicoUtils.propagateProperties(hRes, context, pw,listTypes,mode,admin);
			} catch (Exception e) {
				e.printStackTrace();
				hRes.put("succeeded", false);
				return (hRes);
			}
			finally {
				hRes.put("systemOut", sw.toString());
			}
		}

		/**
		 * Authenticates a context, as admin when -admin true was given, fetches the types and
		 * extensions description in English and prints its Result entry. Every exception is
		 * printed and not rethrown.
		 */
		public void getTypesExt(Context context, String[] args)
		{
			try {
				System.out.println("getTypesExt JPO");
				Map<String,Object> mArg = parseArguments (args);
				if (null == mArg)
					return;

				boolean admin = false;
				if (null != mArg.get("admin"))
					admin = (Boolean) mArg.get("admin");


				System.out.println("-getTypesExt_mxJPO : create admin context");
				Context admCtx = IPLMDicoUtils.myWidgetAuthenticate(context, admin);
				HashMap <String, Object> hRes = (HashMap <String, Object>) IPLMDicoUtils.getTypesExt(admCtx,"en", true, IPLMDicoUtils.getFTSURL(admCtx), null);
				String s = (String) hRes.get("Result");
				System.out.println(s);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Parse the -type, -mode and -admin arguments
		 * @param args array of arguments
		 * @return map of the parsed options, or null when help is requested
		 */
		private static HashMap parseArguments (String[] args) {

			// Arguments parsing
			int nbArgs = args.length;
			// Arguments are scanned left to right, and an option takes the next argument as its
			// value unless that argument starts with a dash. A dash-led argument is not used and
			// is also skipped by the shared increment, so -type -mode 2 loses -mode and ignores 2.
			// An empty argument after an option throws from charAt(0).
			int i = 0;
			int lastIndex = nbArgs -1;
			HashMap options = new HashMap();
			while (i < nbArgs) {
				String param = args[i];
				if (i == lastIndex) {
					// Only the last argument loses its first carriage return, so a final 2\r is
					// read as 2; options and values earlier on the line are used as they stand.
					param = param.replaceFirst("\r", "");
				}
				if (param.equalsIgnoreCase("-h") || param.equalsIgnoreCase("-help") || param.equalsIgnoreCase("--h") || param.equalsIgnoreCase("--help")) {
					System.out.println("use option -type follow by types if you want to treat chosen types : X,Y,Z..., -mode 1 for APK treatment and  2 mql file execution, -admin true if you want to launch the propagation as User Agent");
					return null;
				}
				else if (param.equalsIgnoreCase("-type"))
				{
					i++;
					if (i < nbArgs && args[i].charAt(0) != '-')
					{
						String value = args[i];
						if (i == lastIndex) {
							value = value.replaceFirst("\r", "");
						}

						// The comma-separated value becomes the type list, so -type A,B yields [A,
						// B]; a repeated -type replaces the earlier list.
						List <String> res = Arrays.asList(value.split(","));
						options.put("type",res);

					}

				}
				else if (param.equalsIgnoreCase("-mode"))
				{
						i++;
						if (i < nbArgs && args[i].charAt(0) != '-')
						{
							String value = args[i];
							if (i == lastIndex) {
								value = value.replaceFirst("\r", "");
							}
							// A non-numeric mode makes Integer.parseInt throw
							// NumberFormatException, which propagateProperties does not catch
							// because parsing happens before its try block.
							options.put("mode",Integer.parseInt(value));
						}

				}
				else if (param.equalsIgnoreCase("-admin"))
				{

					i++;
					if (i < nbArgs && args[i].charAt(0) != '-')
					{
						String value = args[i];
						if (i == lastIndex) {
							value = value.replaceFirst("\r", "");
						}
						// Boolean.parseBoolean returns true only for true in any letter case;
						// every other value gives false.
						options.put("admin",Boolean.parseBoolean(value));
					}
				}
				i++;
			} // End while


			return options;
		}

		/**
		 * Write 'contents' to the file 'fileName' under the directory given by the "property" environment variable,
		 * in 'subDir' and, if specified, in 'subSubDir', then execute an MQL "run" command
		 * @param ctx
		 * @param contents
		 * @param fileName
		 * @param subDir
		 * @param subSubDir
		 */
		public void addBus(Context ctx, String contents, String fileName, String subDir, String subSubDir) throws Exception
		{
			// The target path starts from the directory named by the environment variable
			// property; if it is unset, filePath is null and endsWith throws. subDir and then
			// subSubDir are appended only when each exists or mkdir creates it, so property=/data,
			// subDir=a, subSubDir=b gives /data/a/b/<fileName>.
			MQLCommand mql = new MQLCommand();
			String newDirProperty = "java.io.tmpdir";
			String dirVariable = "property";
			String filePath = System.getenv(dirVariable);
			String l_sep = System.getProperty("file.separator");
			if (!filePath.endsWith(l_sep))
				filePath += l_sep;
			File f;
			String l_dir = filePath + subDir;
			f = new File(l_dir);
			if (f != null && f.exists())
				filePath = l_dir + l_sep;
			else if (f != null && f.mkdir())
				filePath = l_dir + l_sep;
			// if a subSubDir is specified, test it
			if (subSubDir != null)
			{
				l_dir = filePath + subSubDir;
				File sub = new File(l_dir);
				if (sub != null && sub.exists())
					filePath = l_dir + l_sep;
				else if (sub != null && sub.mkdir())
					filePath = l_dir + l_sep;
			}
			filePath += fileName;
			File tempFile = new File(filePath);
			FileOutputStream fileStream = new FileOutputStream(tempFile);
			// The contents are written as UTF-8 whatever the platform charset, and the writer is
			// closed before the run so MQL reads the complete file.
			Writer osWriter = new OutputStreamWriter(fileStream, StandardCharsets.UTF_8);
			try {
				osWriter.write(contents);
			} finally {
				osWriter.close();
			}
			ArrayList<String> l = new ArrayList();
			l.add(filePath);
			// The file path is bound to $1; a false result raises a MatrixException carrying the
			// MQL error text.
			boolean res = mql.executeCommand(ctx, "run $1", l);
			if (!res)
			{
				throw new MatrixException(mql.getError());
			}
		}



    	/**
    	 * Run a MQL command by writing it to a temp file and executing that file
    	 * @param ctx
    	 * @param args
    	 * @return String the MQL result or error statement
    	 * @throws Exception
    	 */
   	  	public static String runCommand (Context ctx, String[] args) throws Exception
   	    {
   	       // args is a packed map, unpacked with JPO.unpackArgs, whose mqlCmd and filePrefix
   	       // entries supply the command and the file name prefix.
   	       HashMap map = (HashMap)JPO.unpackArgs(args);
   	       String cmd = (String)map.get("mqlCmd");
   	       String idFile = (String)map.get("filePrefix");
   	       return runCommand(ctx,cmd,idFile);
   	    }
       /**
        * Resolved once at class load; runCommand creates DictionaryFiles/MqlFiles beneath this
        * directory on demand.
        */
       private final static String  TMP_DIR = System.getProperty("java.io.tmpdir");
       private final static String LINE_SEPARATOR= System.getProperty("line.separator");
       /**
        * Writes the command into a timestamped .mql file, with trigger off and verbose off lines
        * before it and trigger on after it. The file is run between ContextUtil.pushContext and
        * popContext, and the MQL output is returned.
        */
       private static String runCommand(Context context, String mqlCmd, String prefixFileName) throws MatrixException, IOException
       {
           if (null != mqlCmd && !mqlCmd.isEmpty() && null != prefixFileName && !prefixFileName.isEmpty())
           {
        	   // An empty or missing tenant is replaced by PLMDictionaryMainTenant so the file
        	   // name always has a first part.
        	   String tenant = context.getTenant();
        	   if (null == tenant || tenant.isEmpty())
        	   {
        		   tenant="PLMDictionaryMainTenant";
        	   }
               // The prefix has whitespace runs turned into underscores and then non-word
               // characters dropped: DMS Status! becomes DMS_Status, giving <tenant>_<timestamp to
               // the millisecond>_DMS_Status.mql.
               String nameOfFile = tenant + "_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss.SSS").format(new Date()) + '_' + prefixFileName.replaceAll("\\s+", "_").replaceAll("\\W+", "") + ".mql";
               Path mqlTmpFilePath = Files.createDirectories(Paths.get(TMP_DIR, "DictionaryFiles", "MqlFiles")).resolve(nameOfFile);
               logger.trace("Generating MQL file {} with {}", mqlTmpFilePath, mqlCmd);
               try (Writer l_writerMql = Files.newBufferedWriter(mqlTmpFilePath, StandardCharsets.UTF_8))
               {
            	   l_writerMql.write("trigger off;" + LINE_SEPARATOR);
            	   l_writerMql.write("verbose off;" + LINE_SEPARATOR);
            	   // mqlCmd is written verbatim; no line break is added before the closing trigger
            	   // on line.
            	   l_writerMql.write(mqlCmd);
            	   l_writerMql.write("trigger on;" + LINE_SEPARATOR);
               }
               try
               {
                   ContextUtil.pushContext(context);
                   String result = ((MQLExecParams) ((MQLExecParams) MQLExecParams.getParams().setCmd("run $1 ;")).setArgs(new String[] {mqlTmpFilePath.toAbsolutePath().toString()})).exec(context);
                   logger.trace("MQL result {}={}", mqlTmpFilePath, result);
                   return result;
               }
               catch (MatrixException e)
               {
                   logger.error("MQL error {}=", mqlTmpFilePath, e);
                   // MQL failures are logged with the file path and rethrown, and popContext in
                   // the finally block restores the context on both paths.
                   throw e;
               }
               finally
               {
                   ContextUtil.popContext(context);
               }
           }
           // A null or empty command or prefix writes and runs nothing, and this error text is
           // returned instead of an exception.
           logger.trace("Missing MQL command ({}) or MQL file prefix ({}) to run", mqlCmd, prefixFileName);
           return ">>ERROR<< Command not executed";
       }

       /**
        * Remove deprecated property DMSStatus from all ADL objects.
        * @param context
        * @param args
        * @throws Exception
        */
	   public static void removeDMSStatus(Context context, String[] args) throws Exception
       {
	       System.out.println(new Date().toString() + " [Initializing map for DMSStatus]:>> started.");
	       HashMap<String, String> constMapType = new HashMap<>();
	       HashMap<String, String> constMapInterface = new HashMap<>();
	       HashMap<String, String> constMapRelationship = new HashMap<>();
	       HashMap<String, String> constMapAttribute = new HashMap<>();
	       // Lists every admin object carrying the DMSStatus property. Each line is split around
	       // the word value: the part after it is the value, and the part before it is split on
	       // whitespace, where the third word gives the kind and the fourth the admin name.
	       String stResultMQLPropagatedSearch = MqlUtil.mqlCommand(context, "list property name $1", false, "DMSStatus");
	       if (null != stResultMQLPropagatedSearch && !stResultMQLPropagatedSearch.isEmpty())
	       {
	           Pattern p = Pattern.compile("value");
	           String stValue = "";
	           StringTokenizer strTkLines = new StringTokenizer(stResultMQLPropagatedSearch, "\n");
	           while (strTkLines.hasMoreTokens())
	           {
	               String st = strTkLines.nextToken();
	               String[] toks = p.split(st);
	               stValue = toks[1].trim();
	               toks = toks[0].split("\\s+");
	               String stType = toks[2];
	               String stAdminName = toks[3].trim();
	               // Kinds other than type, relationship, interface and att are ignored. The maps
	               // are keyed by admin name, so an object listed twice gets a single remove
	               // command.
	               switch (stType)
	               {
	                   case "type" :
	                       constMapType.put(stAdminName, stValue);
	                       break;
	                   case "relationship" :
	                       constMapRelationship.put(stAdminName, stValue);
	                       break;
	                   case "interface" :
	                       constMapInterface.put(stAdminName, stValue);
	                       break;
	                   case "att" :
	                       constMapAttribute.put(stAdminName, stValue);
	                       break;
	               }
	           }
	       }
	       System.out.println(new Date().toString() + " [Initializing map for DMSStatus]:>> ended.");
	       System.out.println(new Date().toString() + " [Running command to remove DMSStatus]:>> started.");
	       StringBuilder strResult = new StringBuilder();
	       // One remove property DMSStatus command per collected object, grouped by kind, all
	       // joined into one script for runCommand.
	       constMapType.forEach((k, v) -> strResult.append("modify type \"").append(k).append("\" remove property DMSStatus; \n"));
	       constMapRelationship.forEach((k, v) -> strResult.append("modify relationship \"").append(k).append("\" remove property DMSStatus; \n"));
	       constMapInterface.forEach((k, v) -> strResult.append("modify interface \"").append(k).append("\" remove property DMSStatus; \n"));
	       constMapAttribute.forEach((k, v) -> strResult.append("modify attribute \"").append(k).append("\" remove property DMSStatus; \n"));
	       // Joins the caller's open transaction if there is one, otherwise starts its own; either
	       // way this method commits or aborts it.
	       if (!context.isTransactionActive())
	       {
	           context.start(true);
	       }
	       if (strResult.length() > 0)
	       {
	           // Any non-empty text from runCommand, including its own missing-input message,
	           // counts as failure and raises an exception before the commit.
	           String errorMessage = runCommand(context, strResult.toString(), "DMSStatus");
	           if (null != errorMessage && !errorMessage.isEmpty())
	           {
	               throw new Exception("<<runCommand>>: >>ERROR<< '" + errorMessage + "'");
	           }
	           context.commit();
	           System.out.println(new Date().toString() + " [Running command to remove DMSStatus]:>> ended successfully.");
	       }
	       else
	       {
	           context.abort();
	           System.out.println(new Date().toString() + " [Running command to remove DMSStatus]:>> finished without any action.");
	       }
      }

		public boolean updatemxTNR(Context context, String[] args ) throws Exception
		{
			// Removes from the uniquekey mxTNR the types that are members of packages with a
			// non-empty IPML.LastModified property. Each such type must already be in the key and
			// be reported by the dictionary as a kind of PLMPort or PLMConnection or as
			// aggregatable. When ADL_ODT_UUID is set, its value is appended to the marker name, so
			// a separate marker is kept per value.
			boolean success = false;
			String sMarker = "PLMDictionaryUpdatemxTNR";
			boolean odtMode = false;
			String odtRouteName = System.getenv("ADL_ODT_UUID");
			if (null != odtRouteName && !odtRouteName.isEmpty())
			{
				odtMode = true;
				sMarker += "_" + odtRouteName;
			}
			Logger logger= LoggerFactory.getLogger(_traceUpdatemxTNR);
			logger.debug("updatemxTNR: Started ...");
			if (context.isTransactionActive())
			{
				String l_stError = "<<ERROR>> updatemxTNR: TRANSACTION MUST NOT BE ALREADY STARTED!! ";
				System.err.println(l_stError);
				throw new Exception(l_stError);
			}
			context.start(true,true, true);
			logger.debug("updatemxTNR: Transaction started.");
			if (null == getMarker(context, sMarker))
				createMarker(context, sMarker);

			logger.debug("updatemxTNR: Marker got.");

			String l_migrationStatus = getMigrationStatus(context, sMarker);
			// FINISHED returns true after aborting the marker transaction; NOT_STARTED moves to
			// ON_GOING, and ON_GOING reruns.
			if (l_migrationStatus.equals(FINISHED_STATUS))
			{
				String l_stError = "\n\n updatemxTNR migration already executed...\n\n";
				System.err.println(l_stError);
				logger.debug(l_stError);
				context.abort();
				return true;
			}
			else if (l_migrationStatus.equals(NOT_STARTED))
			{
				logger.debug("updatemxTNR: About to set the marker to ON_GOING.");
				setMigrationStatus(context, sMarker, ON_GOING);
			}
			context.commit();
			logger.debug("updatemxTNR: Marker set to ON_GOING.");
			StringBuilder sCmdMql = new StringBuilder();
			sCmdMql.append("modify uniquekey mxTNR ");
			boolean bContentMustBeModified = false;
			// $1 binds the where clause and $2 the select, so the output has lines starting with
			// member for each package member.
			String sCmd = "list package where $1 select $2;";
			String sPattern = "property[IPML.LastModified]!=\"\"";
			String inputs[] = new String[2];
			inputs[0]= sPattern;
			inputs[1]= "member";
			String result= MqlUtil.mqlCommand(context, sCmd, false, inputs);
			if (null != result)
			{
				// A new transaction covers the scan, the uniquekey change and the FINISHED status,
				// committed together at the end. If the package listing returned null, none of
				// this runs: the marker stays ON_GOING and false is returned.
				context.start(true,true, true);
				Map<String, Integer> constmxTnrMap = getmxTNRTypes(context);
				int counter=0;
				StringTokenizer stLines = new StringTokenizer(result, "\n");
				String[] toks = null;
				while (stLines.hasMoreTokens())
				{
					String l_stLine = stLines.nextToken().trim();
					if (l_stLine.startsWith("member"))
					{
						// The split limit of 4 keeps an admin name that contains spaces in one
						// piece: the third word is the kind, the fourth part the name.
						toks = l_stLine.split("\\s+", 4);
						String adminType = toks[2];
						String adminName = toks[3].trim();
						// Only types already in mxTNR are candidates, which keeps the modify
						// command from naming types absent from the key.
						if (adminType.equals("type")
								&& constmxTnrMap.get(adminName) != null
								&& (_dico.isKindOfType(context, adminName, "PLMPort")
								|| _dico.isKindOfType(context, adminName, "PLMConnection")
								|| _dico.isMayBeAggregated(context, adminName, "type")))
						{
							// Each hit adds to one modify command, for example modify uniquekey
							// mxTNR remove type "A" remove type "B" ;.
							sCmdMql.append("remove type \"").append(adminName).append("\" ");
							counter++;
							bContentMustBeModified = true;
						}
					}

				}
				if (bContentMustBeModified )
				{
					sCmdMql.append(";");
					// In ODT mode the command runs directly; otherwise it is written to
					// updatemxTNR.mql in getTmpDir and run from there. Either way, null or empty
					// output means success.
					if (odtMode)
					{
						result = MqlUtil.mqlCommand(context, false, sCmdMql.toString(), true);
					}
					else
					{
						String sFile= getTmpDir() + "updatemxTNR.mql";
						try (FileWriter writer = new FileWriter(sFile))
						{
							writer.write(sCmdMql.toString());
						}
						catch (IOException e)
						{
							e.printStackTrace();
							// A failed write aborts the transaction and returns false; the marker
							// committed as ON_GOING remains, so a rerun starts over.
							context.abort();
							logger.debug("updatemxTNR: End with error.");
							return success;
						}
						result = MqlUtil.mqlCommand(context, false ,"run $1;", true, sFile);
					}
					if(null == result || result.isEmpty())
					{
						success = true;
					}
				}
				else
				{
					success = true;
				}
				// FINISHED is written whatever the modify command returned, so a failed removal
				// shows only in the false return value.
				setMigrationStatus(context, sMarker, FINISHED_STATUS);
				context.commit();
				logger.debug("updatemxTNR: Ended successfully with "+counter+" removed from mxTNR");
			}
			return success;
		}

		/**
		 * Builds a map of the type names in uniquekey mxTNR, each mapped to 1 and used only for
		 * membership tests, from the comma-dumped type list. An empty or null result gives an
		 * empty map, so no type qualifies for removal.
		 */
		private Map<String, Integer> getmxTNRTypes(Context context) throws Exception {
			Map<String, Integer> constKindTypeMap = new HashMap<>();
			String sCmd = "print uniquekey $1 select $2 dump $3;";
			String[] inputs = new String[3];
			inputs[0] = "mxTNR";
			inputs[1] = "type";
			inputs[2] = ",";
			String result = MqlUtil.mqlCommand(context, sCmd, false, inputs);
			if (null != result && !result.isEmpty())
			{
				String[] values = result.split(",");
				for ( int i = 0;i<values.length;i++)
					constKindTypeMap.put(values[i], 1);
			}
			return constKindTypeMap;
		}
}
