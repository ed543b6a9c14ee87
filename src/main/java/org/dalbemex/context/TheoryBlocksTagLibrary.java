/*
 * Registers, in its constructor, every element name that Jelly scripts may use from this library,
 * mapping each name to the Tag class Jelly instantiates for that element. The only state is the
 * name-to-class map inherited from TagLibrary, which is filled once when the library is
 * constructed and afterwards only read. Jelly resolves each element in this library's namespace by
 * looking up its local name in that map. Several names point at the same class, so either spelling
 * of such an alias gives the same behaviour. A name not registered here is not resolved by this
 * library.
 */
package org.dalbemex.context;

import org.apache.commons.jelly.TagLibrary;
import org.dalbemex.context.db.CreateNewUserTag;
import org.dalbemex.context.exercises.tags.SelectExerciseTag;
import org.dalbemex.context.fragments.FragmentTag;
import org.dalbemex.context.fragments.IncludeFragmentTag;
import org.dalbemex.context.fragments.UsedResourcesTag;
import org.dalbemex.context.relations.AllUsedKeywordsTag;
import org.dalbemex.context.relations.AllUsedSymbolsTag;
import org.dalbemex.context.relations.AllUsedVariablesTag;
import org.dalbemex.context.relations.DeltaSymTag;
import org.dalbemex.context.relations.DeltaVarTag;
import org.dalbemex.context.relations.ExtraSymbolsTag;
import org.dalbemex.context.relations.GammaCompleteRelationTag;
import org.dalbemex.context.relations.GammaSymSimpleTag;
import org.dalbemex.context.relations.GammaSymTag;
import org.dalbemex.context.relations.GetNodesTag;
import org.dalbemex.context.relations.GetVariableTestResultTag;
import org.dalbemex.context.relations.GetVariablesConditionStates;
import org.dalbemex.context.relations.GraphPropertyTag;
import org.dalbemex.context.relations.ItemInCollectionTag;
import org.dalbemex.context.relations.KnowledgeTag;
import org.dalbemex.context.relations.PhiCompleteTag;
import org.dalbemex.context.relations.PhiVarTag;
import org.dalbemex.context.relations.PredessorSuccessorTag;
import org.dalbemex.context.relations.RecursiveSigmaPhiSubsetDeltaSymbolTag;
import org.dalbemex.context.relations.RecursiveSigmaPhiTag;
import org.dalbemex.context.relations.SigmaSubsetDeltaSymbolTag;
import org.dalbemex.context.relations.SigmaSubsetDeltaVarTag;
import org.dalbemex.context.relations.SigmaSymCompleteTag;
import org.dalbemex.context.relations.SigmaSymTag;
import org.dalbemex.context.relations.SigmaSymbolListTag;
import org.dalbemex.context.relations.SigmaVarCompleteTag;
import org.dalbemex.context.relations.SigmaVarTag;
import org.dalbemex.context.relations.SmallThetaSymCompleteTag;
import org.dalbemex.context.relations.SmallThetaSymFunctionTag;
import org.dalbemex.context.relations.SmallThetaSymTag;
import org.dalbemex.context.relations.SmallThetaTag2;
import org.dalbemex.context.relations.SmallThetaVarCompleteTag;
import org.dalbemex.context.relations.SmallThetaVarTag;
import org.dalbemex.context.relations.TestConditionsTag;
import org.dalbemex.context.relations.TheoryNodeSoundTag;
import org.dalbemex.context.relations.ThetaSymCompleteTag;
import org.dalbemex.context.relations.ThetaSymTag;
import org.dalbemex.context.relations.ThetaVarCompleteTag;
import org.dalbemex.context.relations.ThetaVarTag;
import org.dalbemex.context.relations.WriteSymbolLinkTag;
import org.dalbemex.context.rules.AddPointsFromListTag;
import org.dalbemex.context.rules.AllDividersTag;
import org.dalbemex.context.rules.CheckFileExistsTag;
import org.dalbemex.context.rules.ContextChangesTag;
import org.dalbemex.context.rules.CreateXFormsModelContextTag;
import org.dalbemex.context.rules.DateTag;
import org.dalbemex.context.rules.DefinitionAnchorTag;
import org.dalbemex.context.rules.DefinitionTag;
import org.dalbemex.context.rules.ExercisesRandomizerTag;
import org.dalbemex.context.rules.GetLogActionsTag;
import org.dalbemex.context.rules.GetLogsTag;
import org.dalbemex.context.rules.GetResourceTag;
import org.dalbemex.context.rules.GetUserTag;
import org.dalbemex.context.rules.IncludePriorityFragmentsTag;
import org.dalbemex.context.rules.IntersectionTag;
import org.dalbemex.context.rules.IsAdminTag;
import org.dalbemex.context.rules.ListOMNumberSequenceTag;
import org.dalbemex.context.rules.RootVarIfTag;
import org.dalbemex.context.rules.ShowLinksTag;
import org.dalbemex.context.rules.SortTag;
import org.dalbemex.context.theories.tags.AddKnowledgeTag;
import org.dalbemex.context.theories.tags.AddLogTag;
import org.dalbemex.context.theories.tags.GetAllPreviousTheoriesTag;
import org.dalbemex.context.theories.tags.GetAvailableTheoriesTag;
import org.dalbemex.context.theories.tags.GetContextChangedTimesTag;
import org.dalbemex.context.theories.tags.GetEarnedTheoriesTag;
import org.dalbemex.context.theories.tags.GetNeighbourTheoriesTag;
import org.dalbemex.context.theories.tags.GetNodesStatussesTag;
import org.dalbemex.context.theories.tags.GetPriorKnowledgeTag;
import org.dalbemex.context.theories.tags.GetTheoriesStatesTag;
import org.dalbemex.context.theories.tags.GetTheoryPropertyTag;
import org.dalbemex.context.theories.tags.GrantTheoryTag;
import org.dalbemex.context.theories.tags.IfKnowledgeTag;
import org.dalbemex.context.theories.tags.IsNodeAvailableTag;
import org.dalbemex.context.theories.tags.KnowledgeCountTag;
import org.dalbemex.context.theories.tags.KnowledgeMasteredTag;
import org.dalbemex.context.theories.tags.ListPriorKnowledgeTag;
import org.dalbemex.context.theories.tags.MarkKeywordTag;
import org.dalbemex.context.theories.tags.NotReachableTheoriesTag;
import org.dalbemex.context.theories.tags.PriorKnowledgeSymbolsTag;
import org.dalbemex.context.theories.tags.RevokeTheoryTag;
import org.dalbemex.context.theories.tags.SetTheoryGraphTag;
import org.dalbemex.context.util.DataBaseURLTag;
import org.dalbemex.context.util.DebugXMLTag;
import org.dalbemex.context.util.DocumentHomeTag;
import org.dalbemex.context.util.DocumentIDTag;
import org.dalbemex.context.util.GraphsTag;
import org.dalbemex.context.util.ShortDocumentHomeTag;
import org.dalbemex.context.util.StatusTag;
import org.dalbemex.context.util.SurogateCASTag;
import org.dalbemex.context.variables.symboltable.GetVariableTypeTag;
import org.dalbemex.context.variables.symboltable.GetVariablesNamesTag;
import org.dalbemex.context.variables.tags.CreateSymbolTableTag;
import org.dalbemex.context.variables.tags.GetVariablePropertyTag;
import org.dalbemex.context.variables.tags.GetVariableTag;
import org.dalbemex.context.variables.tags.GetXMLVariableTag;
import org.dalbemex.context.variables.tags.SetParentSymboltableTag;
import org.dalbemex.context.variables.tags.SetVariableGraphTag;
import org.dalbemex.context.variables.tags.SetVariableTag;
import org.dalbemex.context.variables.tags.SetXMLVariableTag;
import org.dalbemex.context.variables.tags.UpdateDBTag;

/**
 * This class is a Jelly tag library that registers all tags of this package.
 *
 */
public class TheoryBlocksTagLibrary extends TagLibrary {
	
	/**
	 * The constructor for the Jelly tag library; registers all tags.
	 */
	public TheoryBlocksTagLibrary() {
		// Names are matched exactly and case-sensitively against script element names. Renaming
		// any string here breaks every script that still uses the old name, so the mix of
		// hyphenated, lowercase and camel-case names has to stay as written.
		this.registerTag("neighbour-theories", GetNeighbourTheoriesTag.class);
		this.registerTag("available-theories", GetAvailableTheoriesTag.class);
		// Alias of available-theories: both names map to GetAvailableTheoriesTag, so a script
		// written with either name gets an identical tag.
		this.registerTag("availableNodes", GetAvailableTheoriesTag.class);
		this.registerTag("isNodeAvailable", IsNodeAvailableTag.class);
		this.registerTag("grant-theory", GrantTheoryTag.class);
		// Written all lowercase with no hyphen, unlike grant-theory and revoke-theory nearby. A
		// script must use exactly settheorygraph.
		this.registerTag("settheorygraph", SetTheoryGraphTag.class);
		this.registerTag("earned-theories", GetEarnedTheoriesTag.class);
		// Alias of earned-theories: both keys map to GetEarnedTheoriesTag.
		this.registerTag("masteredNodes", GetEarnedTheoriesTag.class);
		this.registerTag("revoke-theory", RevokeTheoryTag.class);
		this.registerTag("notReachableTheories", NotReachableTheoriesTag.class);
		// Alias of notReachableTheories: both keys map to NotReachableTheoriesTag.
		this.registerTag("notReachableNodes", NotReachableTheoriesTag.class);
		this.registerTag("getTheoryProperty", GetTheoryPropertyTag.class);
		this.registerTag("node-statuses", GetNodesStatussesTag.class);
		// The element names here differ from the class names; for example, get-xml-value maps to
		// GetXMLVariableTag. Searching scripts for a class name will therefore not find where the
		// tag is used, so search by the string key instead.
		this.registerTag("create-symboltable", CreateSymbolTableTag.class);
		this.registerTag("get-xml-value", GetXMLVariableTag.class);
		this.registerTag("set-xml-value", SetXMLVariableTag.class);
		this.registerTag("set-parent", SetParentSymboltableTag.class);
		//fragment tags
		this.registerTag("include-fragment", IncludeFragmentTag.class);
		// The fragment tags are bound under two separate keys: fragment and include-fragment.
		this.registerTag("fragment", FragmentTag.class);
		
		
		// The name symboltable maps to UpdateDBTag, not to CreateSymbolTableTag, which is bound to
		// create-symboltable above. Each string is its own key, so neither registration replaces
		// the other.
		this.registerTag("symboltable", UpdateDBTag.class);
		
		//exercise tag
		this.registerTag("random-exercise", SelectExerciseTag.class);
		
		// get-coloring resolves to GetTheoriesStatesTag. The similar name variable-coloring
		// further down resolves to a different class, GetVariablesConditionStates.
		this.registerTag("get-coloring", GetTheoriesStatesTag.class);
		
		this.registerTag("variable-sound", GetVariableTestResultTag.class);
		
		// setvariablegraph follows the same all-lowercase form as settheorygraph, and
		// variableproperty likewise has no hyphen.
		this.registerTag("setvariablegraph", SetVariableGraphTag.class);
		this.registerTag("variableproperty", GetVariablePropertyTag.class);
		
		// add-knowledge and add-log both map to classes in the theories tags package.
		this.registerTag("add-knowledge", AddKnowledgeTag.class);
		this.registerTag("add-log", AddLogTag.class);
		
		// Scripts must use the full name if-knowledge-available, not the shorter class-based form.
		this.registerTag("if-knowledge-available", IfKnowledgeTag.class);
		
		this.registerTag("knowledge-count", KnowledgeCountTag.class);
		
		//relation tags
		this.registerTag("get-value", GetVariableTag.class);
		// Although these lines sit under the relation heading, get-value and set-value map to
		// classes in the variables tags package. required-theories maps to a class in the theories
		// tags package.
		this.registerTag("set-value", SetVariableTag.class);
		this.registerTag("required-theories", GetAllPreviousTheoriesTag.class);
		this.registerTag("delta-var", DeltaVarTag.class);
		this.registerTag("delta-sym", DeltaSymTag.class);
		this.registerTag("predessor-successor", PredessorSuccessorTag.class);
		this.registerTag("used-resources", UsedResourcesTag.class);
		// The spelling occurence is part of all three keys here and must be used as is by scripts.
		this.registerTag("occurence-var", AllUsedVariablesTag.class);
		this.registerTag("occurence-sym", AllUsedSymbolsTag.class);
		this.registerTag("occurence-keywords", AllUsedKeywordsTag.class);
		// The sigma, theta and small-theta names come in pairs: a plain -var or -sym form and a
		// -complete form. Each form maps to its own class, so the complete variant is a separate
		// tag rather than an option of the plain one.
		this.registerTag("sigma-var", SigmaVarTag.class);
		this.registerTag("sigma-sym", SigmaSymTag.class);
		this.registerTag("sigmaSymList", SigmaSymbolListTag.class);
		this.registerTag("sigma-var-complete", SigmaVarCompleteTag.class);
		this.registerTag("sigma-sym-complete", SigmaSymCompleteTag.class);
		this.registerTag("theta-var-complete", ThetaVarCompleteTag.class);
		this.registerTag("theta-sym-complete", ThetaSymCompleteTag.class);
		this.registerTag("theta-var", ThetaVarTag.class);
		this.registerTag("theta-sym", ThetaSymTag.class);
		this.registerTag("small-theta-var-complete", SmallThetaVarCompleteTag.class);
		this.registerTag("small-theta-var", SmallThetaVarTag.class);
		this.registerTag("small-theta-sym-complete", SmallThetaSymCompleteTag.class);
		this.registerTag("small-theta-sym", SmallThetaSymTag.class);
		// introduction maps to SmallThetaTag2. introductionNode maps to SmallThetaSymFunctionTag,
		// the same class that SmallThetaSymList registers further down.
		this.registerTag("introduction", SmallThetaTag2.class);
		this.registerTag("introductionNode", SmallThetaSymFunctionTag.class);
		this.registerTag("phi-complete", PhiCompleteTag.class);
		this.registerTag("phi-var", PhiVarTag.class);
		// gamma-complete, gamma-sym and gamma-sym-list each map to a different class.
		this.registerTag("gamma-complete", GammaCompleteRelationTag.class);
		this.registerTag("gamma-sym", GammaSymTag.class);
		this.registerTag("gamma-sym-list",GammaSymSimpleTag.class);
		this.registerTag("graph-property", GraphPropertyTag.class);
		this.registerTag("get-nodes", GetNodesTag.class);
		this.registerTag("test-conditions", TestConditionsTag.class);
		// variable-coloring is the key for GetVariablesConditionStates, whose class name carries
		// no Tag suffix.
		this.registerTag("variable-coloring", GetVariablesConditionStates.class);
		
		// The two subset checks are split by variable and symbol, like delta-var and delta-sym
		// above.
		this.registerTag("sigma-subset-delta-var", SigmaSubsetDeltaVarTag.class);
		this.registerTag("sigma-subset-delta-sym", SigmaSubsetDeltaSymbolTag.class);
		this.registerTag("definition", DefinitionTag.class);
		this.registerTag("definition-anchor", DefinitionAnchorTag.class);
		this.registerTag("link",ShowLinksTag.class);
		this.registerTag("priority-include-fragments",IncludePriorityFragmentsTag.class);
		this.registerTag("context-change-times",ContextChangesTag.class);
		this.registerTag("create-xformsModel-context",CreateXFormsModelContextTag.class);
		// These keys contain capital letters as part of the exact name. A script using
		// recursive-sigma-phi in lowercase will not match.
		this.registerTag("recursive-Sigma-Phi",RecursiveSigmaPhiTag.class);
		this.registerTag("recursive-Sigma-Phi-is-Subset-DeltaSym",RecursiveSigmaPhiSubsetDeltaSymbolTag.class);
		this.registerTag("theory-sound",TheoryNodeSoundTag.class);
		this.registerTag("knowledge",KnowledgeTag.class);
		this.registerTag("get-variablenames", GetVariablesNamesTag.class);
		this.registerTag("get-variabletype", GetVariableTypeTag.class);
		// get-version maps to StatusTag and get-docid maps to DocumentIDTag, so the key names do
		// not follow the class names.
		this.registerTag("get-version", StatusTag.class);
		this.registerTag("get-docid", DocumentIDTag.class);
		
		// The document-home, graphs-location, context-times and prior-knowledge keys each map to a
		// separate class. Some come from the util package and some from the theories tags package.
		this.registerTag("get-dochome", DocumentHomeTag.class);
		this.registerTag("get-shortdochome", ShortDocumentHomeTag.class);
		this.registerTag("graphs-location", GraphsTag.class);
		this.registerTag("get-contexttimes", GetContextChangedTimesTag.class);
		this.registerTag("get-priorknowledge", GetPriorKnowledgeTag.class);
		
		this.registerTag("knowledge-mastered", KnowledgeMasteredTag.class);
		
		// addPoints uses camel case, unlike the hyphenated keys around it.
		this.registerTag("addPoints", AddPointsFromListTag.class);
		
		// debug and db-url map to classes in the util package.
		this.registerTag("debug", DebugXMLTag.class);
		this.registerTag("db-url", DataBaseURLTag.class);
		
		this.registerTag("resource", GetResourceTag.class);
		// ListPriorKnowledge starts with a capital letter. A script must use that exact case, and
		// it differs from the key get-priorknowledge.
		this.registerTag("ListPriorKnowledge", ListPriorKnowledgeTag.class);
		this.registerTag("all-dividers", AllDividersTag.class);
		this.registerTag("intersection", IntersectionTag.class);
		this.registerTag("list-sequence", ListOMNumberSequenceTag.class);
		// The short key expr maps to SurogateCASTag.
		this.registerTag("expr", SurogateCASTag.class);
		this.registerTag("createNewUser", CreateNewUserTag.class);
		
		// A second name for SmallThetaSymFunctionTag, which is already registered as
		// introductionNode. Both keys resolve to the same class.
		this.registerTag("SmallThetaSymList", SmallThetaSymFunctionTag.class);
		
		this.registerTag("getUser", GetUserTag.class);
		this.registerTag("isAdmin", IsAdminTag.class);
		// The camel-case keys from here on map to classes spread across the rules, relations and
		// exercises packages.
		this.registerTag("checkFileExists", CheckFileExistsTag.class);
		this.registerTag("itemInCollection", ItemInCollectionTag.class);
		this.registerTag("extraSymbols", ExtraSymbolsTag.class);
		this.registerTag("rootVarIf", RootVarIfTag.class);
		this.registerTag("sort", SortTag.class);
		this.registerTag("exerciseRandomizer", ExercisesRandomizerTag.class);
		this.registerTag("writeSymbolLink", WriteSymbolLinkTag.class);
		this.registerTag("priorKnowledgeSymbols", PriorKnowledgeSymbolsTag.class);
		// mark-keyword returns to the hyphenated style while its neighbours are camel case. The
		// key is matched exactly as written.
		this.registerTag("mark-keyword",MarkKeywordTag.class );
		this.registerTag("get-logs", GetLogsTag.class);
		this.registerTag("get-logactions", GetLogActionsTag.class);
		// This is the last registration. Order does not affect lookup, because each name is a
		// separate key. Registering a name that is already in the list would replace its earlier
		// class, so a new tag needs an unused name.
		this.registerTag("date", DateTag.class);
	}

}
