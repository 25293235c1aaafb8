/*
 * Keeps an ordered, id-keyed registry of mod integrations and enables each one whose mod is
 * present and not switched off. On the first discovery it fills the registry with the built-in
 * set, unless something was registered beforehand. discoverAndEnable walks the registry in
 * insertion order through four gates: the global disable list, a ModList presence check, the
 * integration's own config after initConfig, and then tryEnable. Success is marked on the
 * integration's loaded field. has, as and countEnabled read that state afterwards through
 * isLoaded(), all exposes the registry read-only, and disableAll calls disable on every entry.
 * Calling register before the first discovery replaces the built-in list instead of adding to it.
 */
package dev.belrirex.performancex.forge.integrations;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.mods.AE2ExtrasForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.AE2ForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.AbstractPortalsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.AbyssalCraftForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.AccessoriesForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.AdAstraForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.AdvancedMagicForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.AdvancedPeripherals2ForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.AdvancedPeripheralsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.AdvancedSolarPanelsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.AdventureBackpacksForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.AkashicTomeForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.AlexsCavesForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.AlexsMobsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.AmbientSoundsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.AmethystImbuementForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.AncientDungeonsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.AnimalCropsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.AnimalNetForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ApotheosisForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.AppleSkinForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.AppliedMekanisticsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.AquacultureForge2Integration;
import dev.belrirex.performancex.forge.integrations.mods.AquacultureForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ArchitectsPaletteForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ArchitectsToolkitForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ArsArsenalForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ArsCreoForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ArsElementalForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ArsNouveau2ForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ArsNouveauForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ArtifactsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.AstralSorceryExtForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.AtmosphericForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.AttributeFixForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.AutoRegLibForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.AutomaticRecipesForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.AutonomousAgentsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.AutumniteForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.AutumnityForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.BYGForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.BalmForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.BetterAnimalsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.BetterCavesForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.BetterCombatForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.BetterDungeonsExtForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.BetterMineshaftsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.BetterTrimsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.BeyondEarthForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.BigReactorsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.BiggerReactorsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.BiomeDiversityForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.BiomeMakeoverForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.BiomesOPlentyForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.BirdsAndBlooms2ForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.BloodMagicForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.BluSunrizeForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.BlueSkiesExtForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.BlueSkiesForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.BluepowerForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.BlueprintForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.BornInChaosForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.BotaniaForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.BotanyPotsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.BountifulForge2Integration;
import dev.belrirex.performancex.forge.integrations.mods.BountifulForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.BuildingGadgetsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.BumblezoneForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CCTweakedForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CaelusForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CanaryForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CapabilityProxyForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CataclysmForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CaveDwellerForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CavernousExtForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CavernousForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CelestisyneForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ChaosAwakensForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ChaosDimensionForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CharmForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ChippedForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ChiselsAndBitsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ChocolateQuestRepourForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ChoiceTheorems2ForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ChoiceTheoremsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ChoiceTheorumForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ChoppingWoodForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ChromaticForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ChunkLoadersForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CinderoscapeForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CinderscapeForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CleanCutForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ClientTweaksForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ClothConfigForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CobblemonForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CofhCoreForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CofhWorldForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CollectiveForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ColossalChestsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ComfortableNetherForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CommonCapabilitiesForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CompactMachinesForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CompatLayerExtForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CompatLayerForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CompatibilityLayerForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ConfiguredForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ConnectedGlassForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CookingForBlockheadsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CopperAndTuffBackportForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CorailTombstoneForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CorailWoodcutterForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CoriumForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CorpseForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CosmeticArmorForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CraftingTweaksExtForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CraftingTweaksForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CreateBigCannonsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CreateChunkloadingForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CreateCraftsAndAdditionsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CreateForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CreativeCoreForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CreeperOverhaulForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CrittersAndCompanionsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CropsAndBushesForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CroptopiaForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CulinaryConstructForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CullLessLeafForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CuriosCompatForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CuriosForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CuriousArmorStandsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CuriousShulkerBoxesForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CursedEarthForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CuteAnimalsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CyclicExtForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CyclicForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CyclopsCoreMForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.CyclopsCoreMForgeIntegration2;
import dev.belrirex.performancex.forge.integrations.mods.DarkUtilitiesForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.DarkUtilsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.DecoBoxForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.DecorativeBlocksForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.DeeperAndDarkerForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.DietForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.DimensionTravelForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.DimensionalEdgesForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.DivineJourney2ForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.DraconicEvolutionForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.DragonFireForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.DragonMountsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.DragonSuiteForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.DrinksBeyondForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.DropConfirmationForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.DruidCraftForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.DungeonCrawl2ForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.DungeonCrawlForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.DungeonPlusForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.DungeonTacticsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.DynamicSurroundingsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.EMIForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.EasyMagicForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.EidolonForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ElderThingsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.EldritchEndForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ElectroblobsWizardryForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.EmbeddiumForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.EnchantedToolboxForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.EnchantmentDescriptionsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.EndExpansionForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.EndRemasteredForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.EnderIOForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.EnderTanksForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.EndergenicForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.EnderscapeForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.EndlessEndForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.EnergyAPIForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.EnhancedCelestialForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.EnigmaticLegacyForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.EntityCullingForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.EnvironmentalForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.EpicFightForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.EpicKnights2ForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.EpicKnightsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.EpicSamuraiForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.EquipmentCompareForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.EvilCraft2ForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.EvilCraftExtForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.EvilCraftForge2Integration;
import dev.belrirex.performancex.forge.integrations.mods.EvilCraftForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.EvilCraftXForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.EvilCraftXForgeIntegration2;
import dev.belrirex.performancex.forge.integrations.mods.ExDeorumForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ExNihiloSeqForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ExtendedCraftingForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ExtraDelight2ForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ExtraDelightForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ExtraStorageForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ExtremeReactorsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.FTBBackupsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.FTBChunksForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.FTBEssentialsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.FTBLibForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.FTBQuestsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.FTBRanksForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.FTBTeamsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.FallingLeavesForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.FancyBlockParticlesForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.FarawayLandsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.FarmAndCharmForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.FarmersDelightForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.FarmersRespiteForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.FarmsAndFaunaForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.FastAsyncWorldEditForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.FastLeafDecayForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.FeatureNBTForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.FerriteCoreForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.FiberglassForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.FlatWorldForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.FluxNetworksExtForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.FluxNetworksForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.FoamFixForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.FoodExpansionForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ForbiddenArcanusForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.FramedBlocksForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.FriendsAndFoesForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.FrostFireForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.FruitTreesForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.FunctionalStorageForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.FutureMCForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.GalacticraftExtForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.GalacticraftLegacyForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.GalosphereForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.GardenOfGlassForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.GateOfBabylonForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.GeckoLibForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.GetItTogetherDropsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.GlassentialForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.GloamingForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.GoblinTradersForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.GoldenHopperForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.GolemsPlusForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.GoodNightsSleepForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.GraveForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.GravestoneForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.GregTechForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.GuardVillagersForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.GuardsComebackForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.GuidebookForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.HabitatForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.HarvestersForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.HavenBagForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.HexereiForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.HomoMagicusForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.IceAndFireForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ImmersiveAircraftForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ImmersiveEngineeringForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ImmersiveFarmingForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ImmersiveNPCsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ImmersivePetroleumForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ImmersivePortalsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.IndustrialForegoingExtForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.IndustrialForegoingForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.IndustrialRenewalForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.InfernalMobsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.IntegratedDynamicsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.IntegratedTerminalsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.IntegratedTunnelsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.InventoryBogoSorterForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.InventoryHudPlusForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.InventoryProfilesForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.InventorySorterForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.IronChestsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.IronFurnacesForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.IronJetpacksForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.IronJetpacksV2ForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.IronsSpellbooksForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ItemConduitForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ItemFiltersForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ItemPhysicForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ItemScrollerForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ItemZoomForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.JEIForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.JEITweakerForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.JadeForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.JourneyMapForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.JustEnoughResourcesForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.KleeSlabsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.LagGogglesForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.LaserIOForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.LazyDFUForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.LeavesBeGoneForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.LegendaryTooltipsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.LibXForge2Integration;
import dev.belrirex.performancex.forge.integrations.mods.LibXForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.LitematicaForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.LittleLogisticsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.LittleTilesForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.LootBeamsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.LostAbyssForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.LostCitiesForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.LycanitesMobsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MCAnomalyForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MacawsBridgesForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MacawsDoorsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MacawsFencesForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MacawsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MacawsFurnitureForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MacawsLightsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MacawsPathsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MacawsRoofsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MacawsWindowsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MaelstromForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MajruszsEnchantmentsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MajruszsProgressiveDifficultyForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MalumForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MantleForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MapFrontiersForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MatterOverdriveLegacyForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.McJtyLibForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MekExtrasForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MekanismForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MekanismGeneratorsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MekanismToolsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MidnightLibForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MindfulDarknessForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MineCellsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MinecraftDungeonsMobsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MinersLuckyBlockForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MiningGadgetsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MobGrindingUtilsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MobSubstitutionsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MobVariantsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ModernFixForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ModularRoutersForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MonstrousForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MoonlightForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MoreDimensionsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MoreDragonEggsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MorphForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MorroblivionStructureForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MouseTweaksForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MowziesMobsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MrCrayfishFurnitureForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MutantBeastsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MysticalAgricultureForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MysticalCustomizationForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MysticalWorldForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MythicBotanyForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.MythicMountsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.NathariaForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.NaturaForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.NaturalHarvestingForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.NaturalPledgeForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.NaturalistForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.NaturesAltarForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.NaturesAura2ForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.NaturesAuraForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.NaturesCompassForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.NaturesSpirit2ForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.NaturesSpiritForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.NaturesStarfallForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.NeapolitanForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.NekosEnchantedBooksForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.NeoForgeLibForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.NetherDepthsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.NetherDepthsUpgradeForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.NetherExpansionExtForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.NourishmentForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.NuclearCraftForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.NullspaceForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.OccultismForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.OceanicExpansionForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.OpenComputers2ForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.OpenLoaderForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.OpenPartiesAndClaimsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.OptimizelyForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.OreganizedForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.OrnamentedForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.OtherDimensionsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.OverflowingBarsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.OverworldExpansionForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.PamHC2CropsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.PamHC2FoodForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.PamsHarvestCraftForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.PandorasCreaturesForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.PanthalassaForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ParagliderForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ParallelForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.PatchouliExtForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.PatchouliForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.PatchworkForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.PeacefulMobsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.PersistentBitsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.PersonalSpaceForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.PickUpNotifierForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.PiglinBarterExtForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.PipezForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.PlaceboForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.PneumaticCraftExtForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.PneumaticraftForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.PocketDimensionForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.PokeFinderForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.PokecubeAddonsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.PokecubeCoreForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.PortalGunExtForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.PotteryForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.PowahForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.PowerCellForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.PrettyPipesForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ProductiveBeesForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ProjectEForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ProjectMMOForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.PuzzlesLibForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.QuarkForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.QuarkOdditiesForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.RFToolsBuilderForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.RFToolsDimensionsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.RFToolsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.RFToolsPowerForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.RailcraftForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.RatsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ReachEntityAttributesForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.RebornCoreForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.RecipeIntegrationsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.RecurrentComplexForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.RefinedStorageForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.RegionsUnexploredForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ReplayModForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.RepurposedStructuresForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.Roguelike2ForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.RoguelikeDungeonsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.RootsClassicForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.RootsMagicForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.RootsRenaissanceForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.RubidiumForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.RuinsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.SandwichableForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.SavageAndRavageForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ScaffoldingBehaviorForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.SchematicaForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.SeaCreaturesForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.SecretRoomsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.SecurityCraftForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.SereneSeasonsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ShadowRealmForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ShrinesForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ShulkerBoxTooltipForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.SilentGearsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.SilentGemsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.SilentMechanismsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.SilentsMechanismsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.SimpleMagnetsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.SimplePlanesForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.SimpleStorageNetworkForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.SimplySwordsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.SimplyTeaForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.SlashBladeForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.SliceAndDiceForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.SolargenForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.SophisticatedBackpacks2ForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.SophisticatedBackpacksForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.SophisticatedCoreForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.SophisticatedStorageForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.SorceryForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.SoulCraftForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.SoulslikeWeaponryForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.SoundFiltersForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.SoundPhysicsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.SoundPhysicsRemasteredForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.SpaceRaceForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.SpelunkeryForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.SpiceOfLifeForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.StarLightForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.StellarViewForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.StoneGolemForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.StorageBoxesForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.StorageDrawersForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.StorageNetworkForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.StrangeForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.StructoryForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.StructureGelAPIForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.StructureGelForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.StructuresCompassForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.SuperFactoryManagerForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.SupplementariesForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.SurvivalPlus2ForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.SwingThroughGrassForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.TalkingNPCsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.TeaCupForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.TechRebornForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.TerraBlenderExtForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.TerraBlenderForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.TerraForgedForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.TerralithForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.TetraForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ThaumcraftForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.TheAetherExtForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.TheAetherForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.TheBlueSkiesForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.TheGraveyardForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.TheOneProbeForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ThermalDynamicsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ThermalExpansionForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ThermalFoundationForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ThermalInnovationForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.TheurgyForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.TinkersCompanionForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.TinkersForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.TinkersMechanicsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.TinkersThingForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.TinkersToolLevelingForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.TinkersToolLevellingForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.TooltipFixForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.TorchOptimizerForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.TorchmasterForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ToroHealthForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.TradeOverhaulForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.TrafficCraftForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.TransportForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.TravelersBackpackForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.TravelersTitleForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.TreeHarvesterForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.TwiggedForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.TwilightDelightForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.TwilightDimensionForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.TwilightForestExtForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.TwilightForestForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.UnderdarkForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.UndergardenForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.UnusualEndForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.UpgradeAquaticForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ValhelsiaCoreForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ValhelsiaStructuresForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ValkyrienComputersForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ValkyrienSkiesForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.VampirismForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.VanillaVaultForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.VariedCommoditiesForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.VariedMobsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.VeganDelightForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.VeggieWayForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.VillagerNamesForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.VillagerTradesForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.VoidTotemForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.VoidWorldForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.VoxelMapForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.WWOOForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.WailaForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.WailaHarvestabilityForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.WanderingCollectorForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.WaterFramesForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.WaystonesFForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.WaystonesForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.WhenDungeonsAriseForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.WhisperWoodsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.WildAnimalsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.WilderWorldForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.WildernessModForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.WildfireGenderForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.WindMillForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.WingsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.WitcheryForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.WoodGoodForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.WorldEditForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.WyrmroostForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.WythiaForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.XNetAddonsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.XNetForgeExtIntegration;
import dev.belrirex.performancex.forge.integrations.mods.XNetForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.XaerosMapForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.XaerosMiniMapForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.XaerosWorldMapForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.YungsApiExtForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.YungsApiForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.YungsBetterDungeonsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.YungsBetterMineshaftsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.YungsBetterStrongholdForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.YungsCavesForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.YungsDungeonsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.YungsExtrasForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.YungsMineshaftsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.YungsStrongholdsForgeIntegration;
import dev.belrirex.performancex.forge.integrations.mods.ZoologicalForgeIntegration;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.ModList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Auto-registers and activates Forge-side integrations from
 * {@link dev.belrirex.performancex.forge.integrations.mods}.
 */
public final class ForgeIntegrationManager {

    /**
     * Discovery, activation, config-skip and failure messages all go to this single named logger.
     */
    private static final Logger LOGGER = LogManager.getLogger("PerformanceX/Integrations");

    /**
     * This one instance is passed to every built-in integration's constructor and to initConfig,
     * and discovery reads the integrations.* keys from it.
     */
    private final ForgeConfig config;
    /**
     * LinkedHashMap keeps registration order, which fixes both activation order and the order
     * all() exposes. Because entries are keyed by integration id, each id maps to at most one
     * instance. Concurrent register or discovery calls are not guarded in this class.
     */
    private final Map<String, AbstractForgeIntegration> integrations = new LinkedHashMap<>();

    /**
     * The constructor only stores the config. Built-in integrations are registered lazily on the
     * first discoverAndEnable call, not here.
     */
    public ForgeIntegrationManager(ForgeConfig config) {
        // The reference is stored as given and shared, not copied. If the ForgeConfig object later
        // returns different values from getBoolean or getStringList, the next discoverAndEnable
        // call sees them. A null config is accepted here without complaint. The first discovery
        // would then pass null to every built-in constructor, and at the latest it would fail with
        // NullPointerException at the getBoolean call, which sits outside any try block.
        this.config = config;
    }

    /**
     * Registration order here becomes activation order in discoverAndEnable. Every integration in
     * this list is constructed here, before any ModList check. A constructor that loads classes
     * from its target mod would therefore fail when that mod is absent. This method runs outside
     * the try block in discoverAndEnable, so such a failure would abort discovery for every
     * integration, not only the one whose mod is missing. Each instance receives the same
     * ForgeConfig the manager holds.
     */
    private void registerBuiltins() {
        // Each entry is stored under the id() that the instance reports. When the same id is
        // registered again further down, the later instance replaces the earlier one in the map.
        // Activation order still follows the position where that id first appeared.
        register(new CreateForgeIntegration(config));
        // Activation follows list position. When the mods for the entry above and this one are
        // both installed and neither is switched off, the entry above runs initConfig and
        // tryEnable first. The list expresses no dependency beyond this ordering. An integration
        // that needs another to be enabled before it must therefore first appear below that other
        // one here.
        register(new AE2ForgeIntegration(config));
        register(new MekanismForgeIntegration(config));
        register(new BotaniaForgeIntegration(config));
        register(new TinkersForgeIntegration(config));
        register(new ImmersiveEngineeringForgeIntegration(config));
        register(new DraconicEvolutionForgeIntegration(config));
        register(new RefinedStorageForgeIntegration(config));
        register(new StorageDrawersForgeIntegration(config));
        register(new FTBChunksForgeIntegration(config));
        register(new CCTweakedForgeIntegration(config));
        // This class is constructed again near the end of the method. If both instances report the
        // same id(), this object is gone from the map before discoverAndEnable reaches its loop.
        // Its initConfig and tryEnable are then never called, and its constructor is the only code
        // of it that this manager ever runs.
        register(new ThermalExpansionForgeIntegration(config));
        register(new EnderIOForgeIntegration(config));
        register(new JEIForgeIntegration(config));
        // A second instance of this class is registered much further down. With equal ids the pair
        // adds one key to the map, not two. For example, two registrations of one id leave
        // all().size() one higher than before the first of them, not two.
        register(new IndustrialForegoingForgeIntegration(config));
        register(new SophisticatedBackpacksForgeIntegration(config));
        register(new IronChestsForgeIntegration(config));
        register(new WaystonesForgeIntegration(config));
        // A second instance of this class is registered a few hundred entries below, right after
        // the first 41-entry run. With a shared id, any reference a caller took from all() before
        // that second call would point at a different object than the one discovery enables. This
        // cannot happen here, because registerBuiltins finishes before anything reads the map.
        register(new JourneyMapForgeIntegration(config));
        register(new XaerosMapForgeIntegration(config));
        register(new FTBTeamsForgeIntegration(config));
        register(new FTBQuestsForgeIntegration(config));
        register(new FarmersDelightForgeIntegration(config));
        register(new SupplementariesForgeIntegration(config));
        register(new CobblemonForgeIntegration(config));
        register(new ValkyrienSkiesForgeIntegration(config));
        register(new AlexsMobsForgeIntegration(config));
        register(new IceAndFireForgeIntegration(config));
        register(new TwilightForestForgeIntegration(config));
        register(new ArsNouveauForgeIntegration(config));
        register(new ProductiveBeesForgeIntegration(config));
        register(new OccultismForgeIntegration(config));
        // Constructed twice in this method. If both report one id, the object returned by has()
        // and as() comes from the later call. Ordering is still taken from this early entry, so
        // this integration enables among the first entries of the walk.
        register(new PneumaticraftForgeIntegration(config));
        register(new RatsForgeIntegration(config));
        register(new LycanitesMobsForgeIntegration(config));
        register(new BloodMagicForgeIntegration(config));
        register(new ExtremeReactorsForgeIntegration(config));
        register(new TheAetherForgeIntegration(config));
        register(new ElectroblobsWizardryForgeIntegration(config));
        register(new SereneSeasonsForgeIntegration(config));
        // The class appears again in the last part of the list. disableAll iterates only map
        // values. With a shared id, this first object is never passed to disable, because by the
        // time disableAll runs it is no longer in the map.
        register(new QuarkForgeIntegration(config));
        register(new OpenComputers2ForgeIntegration(config));
        register(new ModularRoutersForgeIntegration(config));
        register(new MysticalAgricultureForgeIntegration(config));
        register(new CyclicForgeIntegration(config));
        // Registered again later. If ids match, that second put changes only the stored value.
        // This integration is therefore enabled after the entries above this point and before the
        // entries below it.
        register(new NaturesAuraForgeIntegration(config));
        // This class is constructed three times in this method: here, inside the first 121-entry
        // block, and inside its repeat at the end. If every instance reports the same id, only the
        // third object stays in the map and is enabled at this position. The first two are created
        // and then released with no other call from this manager.
        register(new CorailTombstoneForgeIntegration(config));
        register(new FTBRanksForgeIntegration(config));
        register(new GoblinTradersForgeIntegration(config));
        register(new FriendsAndFoesForgeIntegration(config));
        register(new MacawsForgeIntegration(config));
        // Appears again near the end of the list. as(id, type) type-checks whatever object is
        // stored when it is called. After the later call that is the second instance, which has
        // the same runtime class as this one, so the outcome of the type check is unchanged.
        register(new XaerosWorldMapForgeIntegration(config));
        register(new ApotheosisForgeIntegration(config));
        register(new IronsSpellbooksForgeIntegration(config));
        register(new SophisticatedStorageForgeIntegration(config));
        register(new BiomesOPlentyForgeIntegration(config));
        register(new PamsHarvestCraftForgeIntegration(config));
        register(new TetraForgeIntegration(config));
        register(new BetterCombatForgeIntegration(config));
        register(new PowahForgeIntegration(config));
        register(new RFToolsForgeIntegration(config));
        register(new MalumForgeIntegration(config));
        register(new UndergardenForgeIntegration(config));
        register(new CuriosForgeIntegration(config));
        register(new AquacultureForgeIntegration(config));
        register(new SavageAndRavageForgeIntegration(config));
        register(new UpgradeAquaticForgeIntegration(config));
        register(new ChiselsAndBitsForgeIntegration(config));
        register(new DungeonCrawlForgeIntegration(config));
        register(new MrCrayfishFurnitureForgeIntegration(config));
        register(new BumblezoneForgeIntegration(config));
        register(new HexereiForgeIntegration(config));
        register(new AlexsCavesForgeIntegration(config));
        register(new WhenDungeonsAriseForgeIntegration(config));
        register(new SimplySwordsForgeIntegration(config));
        register(new EpicFightForgeIntegration(config));
        register(new AdAstraForgeIntegration(config));
        register(new GalosphereForgeIntegration(config));
        // A second instance follows in the later part of the list. If that instance reported a
        // different id(), it would add a separate key at its own position instead. This class
        // would then have two entries, each discovered, enabled, logged and counted on its own.
        register(new RegionsUnexploredForgeIntegration(config));
        register(new CrittersAndCompanionsForgeIntegration(config));
        register(new GuardVillagersForgeIntegration(config));
        register(new CataclysmForgeIntegration(config));
        register(new MineCellsForgeIntegration(config));
        register(new DeeperAndDarkerForgeIntegration(config));
        register(new ArsCreoForgeIntegration(config));
        register(new TheGraveyardForgeIntegration(config));
        register(new SpelunkeryForgeIntegration(config));
        register(new EnderscapeForgeIntegration(config));
        register(new InfernalMobsForgeIntegration(config));
        register(new MowziesMobsForgeIntegration(config));
        register(new GuardsComebackForgeIntegration(config));
        register(new MythicMountsForgeIntegration(config));
        register(new BYGForgeIntegration(config));
        register(new YungsDungeonsForgeIntegration(config));
        register(new YungsStrongholdsForgeIntegration(config));
        register(new RepurposedStructuresForgeIntegration(config));
        register(new ArtifactsForgeIntegration(config));
        // Constructed again near the end of the method. If the two id() values match,
        // countEnabled() counts this integration at most once, because only one map entry exists
        // for the id.
        register(new IntegratedDynamicsForgeIntegration(config));
        register(new CompactMachinesForgeIntegration(config));
        register(new TerraForgedForgeIntegration(config));
        register(new BornInChaosForgeIntegration(config));
        register(new MutantBeastsForgeIntegration(config));
        register(new ParagliderForgeIntegration(config));
        register(new MajruszsProgressiveDifficultyForgeIntegration(config));
        register(new PatchouliForgeIntegration(config));
        register(new CreateCraftsAndAdditionsForgeIntegration(config));
        register(new ArsArsenalForgeIntegration(config));
        register(new WWOOForgeIntegration(config));
        register(new UnusualEndForgeIntegration(config));
        register(new NetherDepthsUpgradeForgeIntegration(config));
        register(new EidolonForgeIntegration(config));
        register(new SoulslikeWeaponryForgeIntegration(config));
        register(new YungsCavesForgeIntegration(config));
        register(new YungsMineshaftsForgeIntegration(config));
        register(new TravelersBackpackForgeIntegration(config));
        register(new ValhelsiaStructuresForgeIntegration(config));
        register(new DecorativeBlocksForgeIntegration(config));
        register(new SliceAndDiceForgeIntegration(config));
        register(new AtmosphericForgeIntegration(config));
        register(new AutumnityForgeIntegration(config));
        register(new EnvironmentalForgeIntegration(config));
        register(new BlueSkiesForgeIntegration(config));
        register(new CreeperOverhaulForgeIntegration(config));
        register(new TerralithForgeIntegration(config));
        register(new CaveDwellerForgeIntegration(config));
        register(new FallingLeavesForgeIntegration(config));
        register(new PandorasCreaturesForgeIntegration(config));
        register(new NaturesCompassForgeIntegration(config));
        register(new MythicBotanyForgeIntegration(config));
        register(new StructoryForgeIntegration(config));
        register(new LittleLogisticsForgeIntegration(config));
        register(new TwilightDelightForgeIntegration(config));
        register(new ProjectEForgeIntegration(config));
        register(new MysticalWorldForgeIntegration(config));
        register(new BiomeMakeoverForgeIntegration(config));
        register(new ForbiddenArcanusForgeIntegration(config));
        register(new OreganizedForgeIntegration(config));
        register(new MorphForgeIntegration(config));
        register(new ArsElementalForgeIntegration(config));
        register(new ExtendedCraftingForgeIntegration(config));
        register(new NaturesStarfallForgeIntegration(config));
        register(new GateOfBabylonForgeIntegration(config));
        register(new MobGrindingUtilsForgeIntegration(config));
        register(new ExtraDelightForgeIntegration(config));
        register(new DarkUtilsForgeIntegration(config));
        register(new CreativeCoreForgeIntegration(config));
        register(new MorroblivionStructureForgeIntegration(config));
        register(new GolemsPlusForgeIntegration(config));
        register(new SimplyTeaForgeIntegration(config));
        register(new TorchmasterForgeIntegration(config));
        register(new NathariaForgeIntegration(config));
        register(new GlassentialForgeIntegration(config));
        register(new BiggerReactorsForgeIntegration(config));
        register(new SophisticatedCoreForgeIntegration(config));
        register(new GravestoneForgeIntegration(config));
        register(new MindfulDarknessForgeIntegration(config));
        register(new FluxNetworksForgeIntegration(config));
        register(new ConfiguredForgeIntegration(config));
        register(new ClothConfigForgeIntegration(config));
        register(new TravelersTitleForgeIntegration(config));
        register(new EnchantmentDescriptionsForgeIntegration(config));
        register(new ImmersivePortalsForgeIntegration(config));
        register(new GoldenHopperForgeIntegration(config));
        register(new DragonSuiteForgeIntegration(config));
        register(new MatterOverdriveLegacyForgeIntegration(config));
        register(new CookingForBlockheadsForgeIntegration(config));
        // This is a separate class from an earlier entry with a similar name, and nothing in this
        // method ties their ids together. If id() differs, each gets its own slot and its own
        // entry in integrations.disabled. If it matches, this object replaces the earlier one at
        // that earlier slot.
        register(new NaturesAura2ForgeIntegration(config));
        register(new SimplePlanesForgeIntegration(config));
        register(new ValkyrienComputersForgeIntegration(config));
        register(new AdvancedPeripheralsForgeIntegration(config));
        register(new RailcraftForgeIntegration(config));
        register(new SlashBladeForgeIntegration(config));
        register(new AppleSkinForgeIntegration(config));
        register(new JEITweakerForgeIntegration(config));
        register(new BalmForgeIntegration(config));
        // Registered a second time near the end of the list. The object that initConfig and
        // tryEnable act on is that later one. Any state this instance's constructor builds is
        // therefore never used by discovery if the ids match.
        register(new FramedBlocksForgeIntegration(config));
        // Another instance of this class is registered a few dozen entries below, inside the first
        // 41-entry run. With a shared id, this integration still enables before everything that is
        // first registered after this point, including the whole block that begins on the next
        // entry.
        register(new TerraBlenderForgeIntegration(config));
        // The 121 entries starting here are registered again, in the same order, as the last 121
        // entries of this method. For classes whose id() does not change between instances, that
        // second pass adds no keys and changes no positions. It only swaps the stored objects, so
        // none of the objects constructed in this run is ever initialized or enabled.
        register(new GeckoLibForgeIntegration(config));
        register(new PipezForgeIntegration(config));
        register(new ItemConduitForgeIntegration(config));
        register(new FluxNetworksExtForgeIntegration(config));
        register(new PowerCellForgeIntegration(config));
        register(new ThermalDynamicsForgeIntegration(config));
        register(new ThermalInnovationForgeIntegration(config));
        register(new NuclearCraftForgeIntegration(config));
        register(new PneumaticCraftExtForgeIntegration(config));
        register(new AdvancedSolarPanelsForgeIntegration(config));
        register(new BigReactorsForgeIntegration(config));
        register(new CyclicExtForgeIntegration(config));
        register(new StorageBoxesForgeIntegration(config));
        register(new LaserIOForgeIntegration(config));
        register(new ItemFiltersForgeIntegration(config));
        register(new MekExtrasForgeIntegration(config));
        register(new ExtraStorageForgeIntegration(config));
        register(new XNetAddonsForgeIntegration(config));
        register(new EnergyAPIForgeIntegration(config));
        register(new GregTechForgeIntegration(config));
        register(new IndustrialRenewalForgeIntegration(config));
        // This is a different class from the earlier entry with a similar name. Whether it takes a
        // new slot here or overwrites that entry depends only on the id() each reports. It is also
        // constructed again in the repeated block at the end, so with a stable id the object
        // enabled for it comes from that later call.
        register(new ArsNouveau2ForgeIntegration(config));
        register(new WitcheryForgeIntegration(config));
        register(new TheurgyForgeIntegration(config));
        register(new MinersLuckyBlockForgeIntegration(config));
        register(new EnigmaticLegacyForgeIntegration(config));
        register(new WanderingCollectorForgeIntegration(config));
        register(new AmethystImbuementForgeIntegration(config));
        register(new HomoMagicusForgeIntegration(config));
        register(new RootsMagicForgeIntegration(config));
        register(new EvilCraftExtForgeIntegration(config));
        register(new PersistentBitsForgeIntegration(config));
        register(new SorceryForgeIntegration(config));
        register(new FutureMCForgeIntegration(config));
        register(new CompatLayerExtForgeIntegration(config));
        register(new ChromaticForgeIntegration(config));
        register(new MaelstromForgeIntegration(config));
        register(new SilentsMechanismsForgeIntegration(config));
        // Second of three constructions of this class. Its first registration came earlier, so
        // this call cannot move the integration down to this position. The third construction in
        // the final block replaces this object again before discovery starts.
        register(new CorailTombstoneForgeIntegration(config));
        register(new SoulCraftForgeIntegration(config));
        register(new DarkUtilitiesForgeIntegration(config));
        register(new YungsApiExtForgeIntegration(config));
        register(new TwilightForestExtForgeIntegration(config));
        register(new StructureGelForgeIntegration(config));
        register(new VanillaVaultForgeIntegration(config));
        register(new MidnightLibForgeIntegration(config));
        register(new RecurrentComplexForgeIntegration(config));
        register(new AncientDungeonsForgeIntegration(config));
        register(new DungeonPlusForgeIntegration(config));
        register(new Roguelike2ForgeIntegration(config));
        register(new GalacticraftExtForgeIntegration(config));
        register(new AstralSorceryExtForgeIntegration(config));
        register(new TheAetherExtForgeIntegration(config));
        register(new TheBlueSkiesForgeIntegration(config));
        register(new ChoiceTheorumForgeIntegration(config));
        register(new MajruszsEnchantmentsForgeIntegration(config));
        register(new AccessoriesForgeIntegration(config));
        register(new PatchworkForgeIntegration(config));
        register(new CavernousExtForgeIntegration(config));
        register(new SurvivalPlus2ForgeIntegration(config));
        register(new AdventureBackpacksForgeIntegration(config));
        register(new PamHC2CropsForgeIntegration(config));
        register(new PamHC2FoodForgeIntegration(config));
        register(new SpiceOfLifeForgeIntegration(config));
        register(new CulinaryConstructForgeIntegration(config));
        register(new VeggieWayForgeIntegration(config));
        register(new NaturalHarvestingForgeIntegration(config));
        register(new FarmAndCharmForgeIntegration(config));
        register(new CroptopiaForgeIntegration(config));
        register(new DrinksBeyondForgeIntegration(config));
        register(new NourishmentForgeIntegration(config));
        register(new NaturalPledgeForgeIntegration(config));
        register(new FarmersRespiteForgeIntegration(config));
        register(new ExtraDelight2ForgeIntegration(config));
        register(new VeganDelightForgeIntegration(config));
        register(new BirdsAndBlooms2ForgeIntegration(config));
        register(new FiberglassForgeIntegration(config));
        register(new TerraBlenderExtForgeIntegration(config));
        register(new SolargenForgeIntegration(config));
        register(new WindMillForgeIntegration(config));
        // The 41 entries starting here recur three more times in identical order, so each of these
        // classes is constructed four times by this method. With stable ids, any new keys for
        // these classes are added only in this run. The later three runs cost three extra
        // constructor calls per class and change nothing in the map but the stored objects.
        register(new HarvestersForgeIntegration(config));
        register(new VillagerNamesForgeIntegration(config));
        register(new VillagerTradesForgeIntegration(config));
        register(new TradeOverhaulForgeIntegration(config));
        register(new MCAnomalyForgeIntegration(config));
        register(new MobVariantsForgeIntegration(config));
        register(new AnimalNetForgeIntegration(config));
        register(new ZoologicalForgeIntegration(config));
        register(new PeacefulMobsForgeIntegration(config));
        register(new CuteAnimalsForgeIntegration(config));
        register(new WildAnimalsForgeIntegration(config));
        register(new AnimalCropsForgeIntegration(config));
        register(new BetterDungeonsExtForgeIntegration(config));
        register(new ImmersiveNPCsForgeIntegration(config));
        register(new TalkingNPCsForgeIntegration(config));
        register(new CraftingTweaksExtForgeIntegration(config));
        register(new AutomaticRecipesForgeIntegration(config));
        register(new RecipeIntegrationsForgeIntegration(config));
        register(new JustEnoughResourcesForgeIntegration(config));
        register(new PatchouliExtForgeIntegration(config));
        register(new GuidebookForgeIntegration(config));
        register(new GalacticraftLegacyForgeIntegration(config));
        register(new BlueSkiesExtForgeIntegration(config));
        register(new DimensionTravelForgeIntegration(config));
        register(new RFToolsDimensionsForgeIntegration(config));
        register(new PortalGunExtForgeIntegration(config));
        register(new AbstractPortalsForgeIntegration(config));
        register(new DimensionalEdgesForgeIntegration(config));
        register(new OtherDimensionsForgeIntegration(config));
        register(new MoreDimensionsForgeIntegration(config));
        register(new VoidWorldForgeIntegration(config));
        register(new FlatWorldForgeIntegration(config));
        register(new PocketDimensionForgeIntegration(config));
        register(new PersonalSpaceForgeIntegration(config));
        register(new NullspaceForgeIntegration(config));
        register(new TwilightDimensionForgeIntegration(config));
        register(new ChaosDimensionForgeIntegration(config));
        register(new OverworldExpansionForgeIntegration(config));
        register(new NetherExpansionExtForgeIntegration(config));
        register(new EndExpansionForgeIntegration(config));
        // Last entry of the first 41-entry run. For these classes, the key count all() finally
        // reports is the count after this run, as long as each class reports the same id() every
        // time it is constructed.
        register(new SpaceRaceForgeIntegration(config));
        // Second construction of a class first registered near the top of the list. With equal ids
        // this does not place the integration after the run that just ended. It stays at its early
        // slot, and only the object stored for it changes.
        register(new JourneyMapForgeIntegration(config));
        register(new FTBBackupsForgeIntegration(config));
        register(new FTBEssentialsForgeIntegration(config));
        register(new OpenPartiesAndClaimsForgeIntegration(config));
        register(new WaystonesFForgeIntegration(config));
        register(new CuriousShulkerBoxesForgeIntegration(config));
        register(new CuriousArmorStandsForgeIntegration(config));
        // Repeat of a class registered a few dozen entries above. With a shared id, this
        // integration still enables ahead of the whole 121-entry block, using the object built
        // here or a later one.
        register(new TerraBlenderForgeIntegration(config));
        // Also a second construction, of a class first registered much earlier. Under a shared id,
        // a later call to as() for that id can only return the object made here, never the earlier
        // one.
        register(new RegionsUnexploredForgeIntegration(config));
        register(new BountifulForge2Integration(config));
        register(new LibXForgeIntegration(config));
        register(new MacawsBridgesForgeIntegration(config));
        register(new MacawsWindowsForgeIntegration(config));
        register(new MacawsRoofsForgeIntegration(config));
        register(new MacawsDoorsForgeIntegration(config));
        register(new MacawsFurnitureForgeIntegration(config));
        register(new MacawsFencesForgeIntegration(config));
        register(new MacawsLightsForgeIntegration(config));
        register(new MacawsPathsForgeIntegration(config));
        register(new DungeonCrawl2ForgeIntegration(config));
        register(new TeaCupForgeIntegration(config));
        register(new CropsAndBushesForgeIntegration(config));
        register(new FruitTreesForgeIntegration(config));
        register(new AE2ExtrasForgeIntegration(config));
        register(new FunctionalStorageForgeIntegration(config));
        register(new PokeFinderForgeIntegration(config));
        register(new TinkersToolLevellingForgeIntegration(config));
        register(new CuriosCompatForgeIntegration(config));
        register(new ImmersiveFarmingForgeIntegration(config));
        register(new FoodExpansionForgeIntegration(config));
        register(new InventoryHudPlusForgeIntegration(config));
        // This is a separate class from an earlier entry with a similar name. If its id() is new,
        // it adds a slot here and is checked against ModList using its own modId(). If not, it
        // takes over the earlier entry's slot and replaces that object.
        register(new LibXForge2Integration(config));
        register(new IndustrialForegoingExtForgeIntegration(config));
        register(new XNetForgeExtIntegration(config));
        register(new PlaceboForgeIntegration(config));
        register(new CaelusForgeIntegration(config));
        register(new OpenLoaderForgeIntegration(config));
        register(new AttributeFixForgeIntegration(config));
        register(new MoonlightForgeIntegration(config));
        register(new PuzzlesLibForgeIntegration(config));
        register(new McJtyLibForgeIntegration(config));
        register(new MekanismGeneratorsForgeIntegration(config));
        register(new MekanismToolsForgeIntegration(config));
        register(new EnderTanksForgeIntegration(config));
        register(new StorageNetworkForgeIntegration(config));
        register(new WaterFramesForgeIntegration(config));
        register(new CollectiveForgeIntegration(config));
        register(new ClientTweaksForgeIntegration(config));
        register(new ExNihiloSeqForgeIntegration(config));
        register(new IntegratedTerminalsForgeIntegration(config));
        // Start of the second of four identical 41-entry runs. Each call here overwrites the
        // object stored by the first run under the same id. The third and fourth runs overwrite
        // these in turn, so of the four objects built per class only the last is kept.
        register(new HarvestersForgeIntegration(config));
        register(new VillagerNamesForgeIntegration(config));
        register(new VillagerTradesForgeIntegration(config));
        register(new TradeOverhaulForgeIntegration(config));
        register(new MCAnomalyForgeIntegration(config));
        register(new MobVariantsForgeIntegration(config));
        register(new AnimalNetForgeIntegration(config));
        register(new ZoologicalForgeIntegration(config));
        register(new PeacefulMobsForgeIntegration(config));
        register(new CuteAnimalsForgeIntegration(config));
        register(new WildAnimalsForgeIntegration(config));
        register(new AnimalCropsForgeIntegration(config));
        register(new BetterDungeonsExtForgeIntegration(config));
        register(new ImmersiveNPCsForgeIntegration(config));
        register(new TalkingNPCsForgeIntegration(config));
        register(new CraftingTweaksExtForgeIntegration(config));
        register(new AutomaticRecipesForgeIntegration(config));
        register(new RecipeIntegrationsForgeIntegration(config));
        register(new JustEnoughResourcesForgeIntegration(config));
        register(new PatchouliExtForgeIntegration(config));
        register(new GuidebookForgeIntegration(config));
        register(new GalacticraftLegacyForgeIntegration(config));
        register(new BlueSkiesExtForgeIntegration(config));
        register(new DimensionTravelForgeIntegration(config));
        register(new RFToolsDimensionsForgeIntegration(config));
        register(new PortalGunExtForgeIntegration(config));
        register(new AbstractPortalsForgeIntegration(config));
        register(new DimensionalEdgesForgeIntegration(config));
        register(new OtherDimensionsForgeIntegration(config));
        register(new MoreDimensionsForgeIntegration(config));
        register(new VoidWorldForgeIntegration(config));
        register(new FlatWorldForgeIntegration(config));
        register(new PocketDimensionForgeIntegration(config));
        register(new PersonalSpaceForgeIntegration(config));
        register(new NullspaceForgeIntegration(config));
        register(new TwilightDimensionForgeIntegration(config));
        register(new ChaosDimensionForgeIntegration(config));
        register(new OverworldExpansionForgeIntegration(config));
        register(new NetherExpansionExtForgeIntegration(config));
        register(new EndExpansionForgeIntegration(config));
        // End of the second 41-entry run. At this point the classes in this run have each been
        // constructed twice. If their ids are stable, the map still has exactly the keys it had
        // after the first run.
        register(new SpaceRaceForgeIntegration(config));
        // This is a separate class from the similarly named entry registered earlier. Whether it
        // adds a slot here or overwrites that earlier entry depends only on the id() it reports.
        register(new AquacultureForge2Integration(config));
        register(new BiomeDiversityForgeIntegration(config));
        register(new TinkersThingForgeIntegration(config));
        register(new EpicKnightsForgeIntegration(config));
        register(new DruidCraftForgeIntegration(config));
        register(new SeaCreaturesForgeIntegration(config));
        register(new TorchOptimizerForgeIntegration(config));
        register(new EnhancedCelestialForgeIntegration(config));
        register(new MinecraftDungeonsMobsForgeIntegration(config));
        register(new TwiggedForgeIntegration(config));
        register(new ChunkLoadersForgeIntegration(config));
        register(new SecurityCraftForgeIntegration(config));
        register(new MapFrontiersForgeIntegration(config));
        register(new CompatLayerForgeIntegration(config));
        register(new NaturaForgeIntegration(config));
        register(new ChocolateQuestRepourForgeIntegration(config));
        register(new BetterMineshaftsForgeIntegration(config));
        register(new EndRemasteredForgeIntegration(config));
        register(new ChaosAwakensForgeIntegration(config));
        register(new PrettyPipesForgeIntegration(config));
        register(new ImmersiveAircraftForgeIntegration(config));
        register(new ValhelsiaCoreForgeIntegration(config));
        register(new GoodNightsSleepForgeIntegration(config));
        register(new LostAbyssForgeIntegration(config));
        register(new PokecubeCoreForgeIntegration(config));
        register(new DivineJourney2ForgeIntegration(config));
        register(new StoneGolemForgeIntegration(config));
        register(new BetterAnimalsForgeIntegration(config));
        register(new NaturesSpiritForgeIntegration(config));
        register(new WildfireGenderForgeIntegration(config));
        register(new MoreDragonEggsForgeIntegration(config));
        register(new BeyondEarthForgeIntegration(config));
        register(new StellarViewForgeIntegration(config));
        register(new RootsClassicForgeIntegration(config));
        register(new ShrinesForgeIntegration(config));
        register(new ChoiceTheoremsForgeIntegration(config));
        register(new UnderdarkForgeIntegration(config));
        register(new CinderoscapeForgeIntegration(config));
        register(new VampirismForgeIntegration(config));
        // This class is registered again much further down. Under one id, it enables at this early
        // slot, ahead of every integration first registered below here, even though the object
        // that enables is created later.
        register(new AmbientSoundsForgeIntegration(config));
        register(new ProjectMMOForgeIntegration(config));
        register(new CreateBigCannonsForgeIntegration(config));
        register(new SandwichableForgeIntegration(config));
        register(new TrafficCraftForgeIntegration(config));
        register(new BetterTrimsForgeIntegration(config));
        register(new HavenBagForgeIntegration(config));
        register(new DragonFireForgeIntegration(config));
        register(new PokecubeAddonsForgeIntegration(config));
        register(new AdvancedPeripherals2ForgeIntegration(config));
        register(new WingsForgeIntegration(config));
        register(new ParallelForgeIntegration(config));
        // This is a distinct class from an earlier similarly named one. If its id() is new, it
        // takes its own slot here and can be turned off independently through
        // integrations.disabled. If not, listing that shared id turns off the one remaining entry.
        register(new NaturesSpirit2ForgeIntegration(config));
        // Also a separate class from an earlier similarly named entry. The map compares only the
        // id() strings, so the class relationship plays no part in whether this call adds a key.
        register(new ChoiceTheorems2ForgeIntegration(config));
        // Like the two entries above, this class is distinct from an earlier similarly named one.
        // If the ids happened to match, the object from this call would win, because it is
        // registered later.
        register(new EpicKnights2ForgeIntegration(config));
        register(new LostCitiesForgeIntegration(config));
        register(new RFToolsPowerForgeIntegration(config));
        register(new RFToolsBuilderForgeIntegration(config));
        register(new FarmsAndFaunaForgeIntegration(config));
        register(new WildernessModForgeIntegration(config));
        register(new AutonomousAgentsForgeIntegration(config));
        register(new MobSubstitutionsForgeIntegration(config));
        register(new EnchantedToolboxForgeIntegration(config));
        register(new DecoBoxForgeIntegration(config));
        register(new ExDeorumForgeIntegration(config));
        register(new NeapolitanForgeIntegration(config));
        register(new AutumniteForgeIntegration(config));
        register(new PiglinBarterExtForgeIntegration(config));
        register(new AdvancedMagicForgeIntegration(config));
        register(new MonstrousForgeIntegration(config));
        register(new EldritchEndForgeIntegration(config));
        register(new WyrmroostForgeIntegration(config));
        register(new FarawayLandsForgeIntegration(config));
        register(new ElderThingsForgeIntegration(config));
        register(new OceanicExpansionForgeIntegration(config));
        register(new CavernousForgeIntegration(config));
        register(new ShadowRealmForgeIntegration(config));
        register(new EpicSamuraiForgeIntegration(config));
        register(new RuinsForgeIntegration(config));
        register(new VariedCommoditiesForgeIntegration(config));
        register(new TinkersCompanionForgeIntegration(config));
        register(new ComfortableNetherForgeIntegration(config));
        register(new OrnamentedForgeIntegration(config));
        register(new YungsApiForgeIntegration(config));
        register(new ConnectedGlassForgeIntegration(config));
        // Registered again later. With a shared id, disableAll visits this integration once,
        // through the later object. This object is never passed to disable.
        register(new EmbeddiumForgeIntegration(config));
        register(new FeatureNBTForgeIntegration(config));
        register(new SimpleStorageNetworkForgeIntegration(config));
        register(new TransportForgeIntegration(config));
        register(new LittleTilesForgeIntegration(config));
        register(new BetterCavesForgeIntegration(config));
        register(new CelestisyneForgeIntegration(config));
        register(new ScaffoldingBehaviorForgeIntegration(config));
        register(new AbyssalCraftForgeIntegration(config));
        register(new BotanyPotsForgeIntegration(config));
        register(new DietForgeIntegration(config));
        // This is a separate class from the earlier similarly named entry. If the two report
        // distinct ids, each appears in all() and each counts toward countEnabled() once its own
        // mod passes the ModList check and its tryEnable returns normally.
        register(new SophisticatedBackpacks2ForgeIntegration(config));
        register(new FrostFireForgeIntegration(config));
        register(new WhisperWoodsForgeIntegration(config));
        register(new BountifulForgeIntegration(config));
        register(new CorailWoodcutterForgeIntegration(config));
        register(new ThermalFoundationForgeIntegration(config));
        register(new EvilCraftForgeIntegration(config));
        register(new CyclopsCoreMForgeIntegration(config));
        register(new BluSunrizeForgeIntegration(config));
        // Second construction of a class registered near the top. From this call on, this manager
        // holds no reference to the first object, so that object is never initialized, enabled or
        // disabled.
        register(new PneumaticraftForgeIntegration(config));
        register(new ImmersivePetroleumForgeIntegration(config));
        register(new XaerosMiniMapForgeIntegration(config));
        register(new IronJetpacksForgeIntegration(config));
        register(new CofhCoreForgeIntegration(config));
        register(new CofhWorldForgeIntegration(config));
        register(new DragonMountsForgeIntegration(config));
        register(new ToroHealthForgeIntegration(config));
        register(new WailaForgeIntegration(config));
        register(new TinkersMechanicsForgeIntegration(config));
        register(new SilentGearsForgeIntegration(config));
        register(new CoriumForgeIntegration(config));
        register(new CharmForgeIntegration(config));
        register(new FerriteCoreForgeIntegration(config));
        register(new ModernFixForgeIntegration(config));
        // This class appears again about a hundred entries below. The log line "Integration
        // active" for it, if any, is written at this point in the walk, not at the later one.
        register(new StarLightForgeIntegration(config));
        register(new BlueprintForgeIntegration(config));
        register(new InventoryProfilesForgeIntegration(config));
        // Registered again about a hundred entries further down. With one shared id, at most one
        // log line for it can appear per discovery call, because the loop visits each key once.
        register(new EquipmentCompareForgeIntegration(config));
        register(new MouseTweaksForgeIntegration(config));
        register(new InventorySorterForgeIntegration(config));
        register(new ItemZoomForgeIntegration(config));
        register(new TooltipFixForgeIntegration(config));
        register(new WailaHarvestabilityForgeIntegration(config));
        register(new EasyMagicForgeIntegration(config));
        register(new LegendaryTooltipsForgeIntegration(config));
        register(new VariedMobsForgeIntegration(config));
        register(new HabitatForgeIntegration(config));
        register(new GloamingForgeIntegration(config));
        register(new ThaumcraftForgeIntegration(config));
        register(new NaturalistForgeIntegration(config));
        register(new FTBLibForgeIntegration(config));
        register(new LootBeamsForgeIntegration(config));
        register(new RootsRenaissanceForgeIntegration(config));
        register(new NetherDepthsForgeIntegration(config));
        register(new EndergenicForgeIntegration(config));
        register(new PanthalassaForgeIntegration(config));
        register(new TinkersToolLevelingForgeIntegration(config));
        register(new LagGogglesForgeIntegration(config));
        register(new RoguelikeDungeonsForgeIntegration(config));
        register(new DungeonTacticsForgeIntegration(config));
        register(new StructureGelAPIForgeIntegration(config));
        register(new YungsExtrasForgeIntegration(config));
        register(new YungsBetterDungeonsForgeIntegration(config));
        register(new YungsBetterMineshaftsForgeIntegration(config));
        register(new YungsBetterStrongholdForgeIntegration(config));
        register(new SoundFiltersForgeIntegration(config));
        register(new DynamicSurroundingsForgeIntegration(config));
        register(new SoundPhysicsRemasteredForgeIntegration(config));
        register(new ArchitectsPaletteForgeIntegration(config));
        register(new NaturesAltarForgeIntegration(config));
        register(new CinderscapeForgeIntegration(config));
        register(new EndlessEndForgeIntegration(config));
        register(new WythiaForgeIntegration(config));
        register(new JadeForgeIntegration(config));
        register(new IronFurnacesForgeIntegration(config));
        register(new KleeSlabsForgeIntegration(config));
        register(new SimpleMagnetsForgeIntegration(config));
        register(new SwingThroughGrassForgeIntegration(config));
        register(new VoidTotemForgeIntegration(config));
        // This is a separate class from an earlier similarly named entry. Its own id() decides
        // whether it adds a slot here or replaces that earlier entry's object, and its own modId()
        // decides whether it passes the ModList check.
        register(new IronJetpacksV2ForgeIntegration(config));
        register(new CreateChunkloadingForgeIntegration(config));
        register(new EMIForgeIntegration(config));
        register(new CursedEarthForgeIntegration(config));
        register(new MysticalCustomizationForgeIntegration(config));
        register(new AppliedMekanisticsForgeIntegration(config));
        register(new IntegratedTunnelsForgeIntegration(config));
        register(new MantleForgeIntegration(config));
        register(new BluepowerForgeIntegration(config));
        register(new SilentGemsForgeIntegration(config));
        register(new SilentMechanismsForgeIntegration(config));
        register(new XNetForgeIntegration(config));
        register(new TheOneProbeForgeIntegration(config));
        // Second construction of a class registered among the first entries. With equal ids this
        // call changes which object is stored, not when it enables. It still enables before every
        // integration first registered below its original position.
        register(new ThermalExpansionForgeIntegration(config));
        register(new GraveForgeIntegration(config));
        register(new ReachEntityAttributesForgeIntegration(config));
        register(new SecretRoomsForgeIntegration(config));
        // Repeat of a class registered earlier. The earlier object is released here without
        // disable. Anything its constructor set up outside this map is not undone by this manager.
        register(new FramedBlocksForgeIntegration(config));
        register(new RebornCoreForgeIntegration(config));
        register(new TechRebornForgeIntegration(config));
        // Repeat of a class registered near the top. Under a shared id, after this call every
        // later access through has(), as(), all() and disableAll reaches the object built here.
        register(new IndustrialForegoingForgeIntegration(config));
        register(new SuperFactoryManagerForgeIntegration(config));
        // Repeat of a class registered near the top. If the ids match, this is a pure overwrite.
        // put on an existing key of a LinkedHashMap built with the default insertion order changes
        // the value and leaves the iteration order as it was.
        register(new NaturesAuraForgeIntegration(config));
        register(new AkashicTomeForgeIntegration(config));
        // Repeat of a class registered near the top. put returns the previous value for the key,
        // and register discards that return. Nothing here therefore notices or reports that a key
        // was already present.
        register(new QuarkForgeIntegration(config));
        register(new AutoRegLibForgeIntegration(config));
        // This class and the later entry with a similar name are separate classes. Each reports
        // its own id(), and the map relates them only if those strings are equal.
        register(new EvilCraftXForgeIntegration(config));
        register(new WilderWorldForgeIntegration(config));
        register(new QuarkOdditiesForgeIntegration(config));
        register(new CopperAndTuffBackportForgeIntegration(config));
        register(new ArchitectsToolkitForgeIntegration(config));
        register(new FancyBlockParticlesForgeIntegration(config));
        register(new EntityCullingForgeIntegration(config));
        register(new OptimizelyForgeIntegration(config));
        register(new FoamFixForgeIntegration(config));
        register(new CullLessLeafForgeIntegration(config));
        register(new FastLeafDecayForgeIntegration(config));
        register(new LeavesBeGoneForgeIntegration(config));
        register(new WoodGoodForgeIntegration(config));
        register(new ChoppingWoodForgeIntegration(config));
        register(new TreeHarvesterForgeIntegration(config));
        register(new MiningGadgetsForgeIntegration(config));
        register(new BuildingGadgetsForgeIntegration(config));
        register(new CraftingTweaksForgeIntegration(config));
        register(new NeoForgeLibForgeIntegration(config));
        register(new CommonCapabilitiesForgeIntegration(config));
        register(new GardenOfGlassForgeIntegration(config));
        register(new CorpseForgeIntegration(config));
        // Repeat of a class registered earlier. If the ids are equal, the only difference the two
        // registrations make from outside is that the class's constructor ran twice.
        register(new AmbientSoundsForgeIntegration(config));
        register(new SoundPhysicsForgeIntegration(config));
        register(new CosmeticArmorForgeIntegration(config));
        // Repeat of a class registered near the top. The same config reference is handed to this
        // class a second time, so both objects were built against one shared ForgeConfig.
        register(new XaerosWorldMapForgeIntegration(config));
        register(new VoxelMapForgeIntegration(config));
        register(new ReplayModForgeIntegration(config));
        register(new LitematicaForgeIntegration(config));
        register(new SchematicaForgeIntegration(config));
        register(new WorldEditForgeIntegration(config));
        register(new FastAsyncWorldEditForgeIntegration(config));
        register(new InventoryBogoSorterForgeIntegration(config));
        register(new DropConfirmationForgeIntegration(config));
        // Repeat of the class registered about a hundred entries above. Under one id it keeps that
        // earlier slot, so its line in the discovery log appears at that earlier place in the
        // sequence.
        register(new EquipmentCompareForgeIntegration(config));
        register(new OverflowingBarsForgeIntegration(config));
        register(new ShulkerBoxTooltipForgeIntegration(config));
        register(new PickUpNotifierForgeIntegration(config));
        register(new NekosEnchantedBooksForgeIntegration(config));
        register(new ItemPhysicForgeIntegration(config));
        register(new ItemScrollerForgeIntegration(config));
        // Repeat of a class first registered in the early part of the list. The integration
        // enables from that early slot, and this call contributes only the object that gets
        // enabled there.
        register(new IntegratedDynamicsForgeIntegration(config));
        // This is a separate class from an earlier similarly named entry. Its id() decides whether
        // it adds a slot at this late position or replaces the object stored under an existing
        // key.
        register(new EvilCraftXForgeIntegration2(config));
        // This is also a separate class from an earlier similarly named one. If its id() is new,
        // it is one of the last slots added to the map, so it enables near the end of the walk.
        register(new CyclopsCoreMForgeIntegration2(config));
        register(new LazyDFUForgeIntegration(config));
        // Repeat of a class registered about a hundred entries above. Under one shared id,
        // integrations.disabled needs that id listed only once to skip it, however many times the
        // class is registered here.
        register(new StarLightForgeIntegration(config));
        // Repeat of a class registered earlier. With the ids equal, a failure in its tryEnable
        // during discovery produces one warn line, not one per registration.
        register(new EmbeddiumForgeIntegration(config));
        register(new RubidiumForgeIntegration(config));
        register(new CanaryForgeIntegration(config));
        register(new GetItTogetherDropsForgeIntegration(config));
        register(new CleanCutForgeIntegration(config));
        register(new ColossalChestsForgeIntegration(config));
        // This is a separate class from other entries with similar names. It adds a key only if
        // its id() differs from every id already in the map.
        register(new EvilCraft2ForgeIntegration(config));
        register(new StrangeForgeIntegration(config));
        // Start of the third 41-entry run. Its calls replace the objects stored by the second run,
        // and those objects are dropped without disable. None of these calls can change activation
        // order.
        register(new HarvestersForgeIntegration(config));
        register(new VillagerNamesForgeIntegration(config));
        register(new VillagerTradesForgeIntegration(config));
        register(new TradeOverhaulForgeIntegration(config));
        register(new MCAnomalyForgeIntegration(config));
        register(new MobVariantsForgeIntegration(config));
        register(new AnimalNetForgeIntegration(config));
        register(new ZoologicalForgeIntegration(config));
        register(new PeacefulMobsForgeIntegration(config));
        register(new CuteAnimalsForgeIntegration(config));
        register(new WildAnimalsForgeIntegration(config));
        register(new AnimalCropsForgeIntegration(config));
        register(new BetterDungeonsExtForgeIntegration(config));
        register(new ImmersiveNPCsForgeIntegration(config));
        register(new TalkingNPCsForgeIntegration(config));
        register(new CraftingTweaksExtForgeIntegration(config));
        register(new AutomaticRecipesForgeIntegration(config));
        register(new RecipeIntegrationsForgeIntegration(config));
        register(new JustEnoughResourcesForgeIntegration(config));
        register(new PatchouliExtForgeIntegration(config));
        register(new GuidebookForgeIntegration(config));
        register(new GalacticraftLegacyForgeIntegration(config));
        register(new BlueSkiesExtForgeIntegration(config));
        register(new DimensionTravelForgeIntegration(config));
        register(new RFToolsDimensionsForgeIntegration(config));
        register(new PortalGunExtForgeIntegration(config));
        register(new AbstractPortalsForgeIntegration(config));
        register(new DimensionalEdgesForgeIntegration(config));
        register(new OtherDimensionsForgeIntegration(config));
        register(new MoreDimensionsForgeIntegration(config));
        register(new VoidWorldForgeIntegration(config));
        register(new FlatWorldForgeIntegration(config));
        register(new PocketDimensionForgeIntegration(config));
        register(new PersonalSpaceForgeIntegration(config));
        register(new NullspaceForgeIntegration(config));
        register(new TwilightDimensionForgeIntegration(config));
        register(new ChaosDimensionForgeIntegration(config));
        register(new OverworldExpansionForgeIntegration(config));
        register(new NetherExpansionExtForgeIntegration(config));
        register(new EndExpansionForgeIntegration(config));
        // End of the third 41-entry run. The map entries for these classes now hold objects from
        // this run, until the fourth run at the end of the method replaces them once more.
        register(new SpaceRaceForgeIntegration(config));
        register(new PotteryForgeIntegration(config));
        register(new ChippedForgeIntegration(config));
        register(new CapabilityProxyForgeIntegration(config));
        // This is a separate class from earlier entries with similar names. It takes a new slot
        // only if its id() is not already a key.
        register(new EvilCraftForge2Integration(config));
        register(new StructuresCompassForgeIntegration(config));
        register(new CompatibilityLayerForgeIntegration(config));
        // Start of the repeat of the 121-entry block that began with the same class earlier. Each
        // class here was first registered at or before that block. With stable ids, these 121
        // calls therefore add no key and change no order, and they only swap stored objects.
        register(new GeckoLibForgeIntegration(config));
        register(new PipezForgeIntegration(config));
        register(new ItemConduitForgeIntegration(config));
        register(new FluxNetworksExtForgeIntegration(config));
        register(new PowerCellForgeIntegration(config));
        register(new ThermalDynamicsForgeIntegration(config));
        register(new ThermalInnovationForgeIntegration(config));
        register(new NuclearCraftForgeIntegration(config));
        register(new PneumaticCraftExtForgeIntegration(config));
        register(new AdvancedSolarPanelsForgeIntegration(config));
        register(new BigReactorsForgeIntegration(config));
        register(new CyclicExtForgeIntegration(config));
        register(new StorageBoxesForgeIntegration(config));
        register(new LaserIOForgeIntegration(config));
        register(new ItemFiltersForgeIntegration(config));
        register(new MekExtrasForgeIntegration(config));
        register(new ExtraStorageForgeIntegration(config));
        register(new XNetAddonsForgeIntegration(config));
        register(new EnergyAPIForgeIntegration(config));
        register(new GregTechForgeIntegration(config));
        register(new IndustrialRenewalForgeIntegration(config));
        register(new ArsNouveau2ForgeIntegration(config));
        register(new WitcheryForgeIntegration(config));
        register(new TheurgyForgeIntegration(config));
        register(new MinersLuckyBlockForgeIntegration(config));
        register(new EnigmaticLegacyForgeIntegration(config));
        register(new WanderingCollectorForgeIntegration(config));
        register(new AmethystImbuementForgeIntegration(config));
        register(new HomoMagicusForgeIntegration(config));
        register(new RootsMagicForgeIntegration(config));
        register(new EvilCraftExtForgeIntegration(config));
        register(new PersistentBitsForgeIntegration(config));
        register(new SorceryForgeIntegration(config));
        register(new FutureMCForgeIntegration(config));
        register(new CompatLayerExtForgeIntegration(config));
        register(new ChromaticForgeIntegration(config));
        register(new MaelstromForgeIntegration(config));
        register(new SilentsMechanismsForgeIntegration(config));
        // Third construction of this class. With a shared id, this is the object that stays in the
        // map, so it is the one discovery initializes and enables, at the slot taken by the first
        // construction.
        register(new CorailTombstoneForgeIntegration(config));
        register(new SoulCraftForgeIntegration(config));
        register(new DarkUtilitiesForgeIntegration(config));
        register(new YungsApiExtForgeIntegration(config));
        register(new TwilightForestExtForgeIntegration(config));
        register(new StructureGelForgeIntegration(config));
        register(new VanillaVaultForgeIntegration(config));
        register(new MidnightLibForgeIntegration(config));
        register(new RecurrentComplexForgeIntegration(config));
        register(new AncientDungeonsForgeIntegration(config));
        register(new DungeonPlusForgeIntegration(config));
        register(new Roguelike2ForgeIntegration(config));
        register(new GalacticraftExtForgeIntegration(config));
        register(new AstralSorceryExtForgeIntegration(config));
        register(new TheAetherExtForgeIntegration(config));
        register(new TheBlueSkiesForgeIntegration(config));
        register(new ChoiceTheorumForgeIntegration(config));
        register(new MajruszsEnchantmentsForgeIntegration(config));
        register(new AccessoriesForgeIntegration(config));
        register(new PatchworkForgeIntegration(config));
        register(new CavernousExtForgeIntegration(config));
        register(new SurvivalPlus2ForgeIntegration(config));
        register(new AdventureBackpacksForgeIntegration(config));
        register(new PamHC2CropsForgeIntegration(config));
        register(new PamHC2FoodForgeIntegration(config));
        register(new SpiceOfLifeForgeIntegration(config));
        register(new CulinaryConstructForgeIntegration(config));
        register(new VeggieWayForgeIntegration(config));
        register(new NaturalHarvestingForgeIntegration(config));
        register(new FarmAndCharmForgeIntegration(config));
        register(new CroptopiaForgeIntegration(config));
        register(new DrinksBeyondForgeIntegration(config));
        register(new NourishmentForgeIntegration(config));
        register(new NaturalPledgeForgeIntegration(config));
        register(new FarmersRespiteForgeIntegration(config));
        register(new ExtraDelight2ForgeIntegration(config));
        register(new VeganDelightForgeIntegration(config));
        register(new BirdsAndBlooms2ForgeIntegration(config));
        register(new FiberglassForgeIntegration(config));
        register(new TerraBlenderExtForgeIntegration(config));
        register(new SolargenForgeIntegration(config));
        register(new WindMillForgeIntegration(config));
        // Start of the fourth and final 41-entry run. The objects created from here on are the
        // ones the map keeps for these classes. They alone receive initConfig, tryEnable and
        // disable from this manager.
        register(new HarvestersForgeIntegration(config));
        register(new VillagerNamesForgeIntegration(config));
        register(new VillagerTradesForgeIntegration(config));
        register(new TradeOverhaulForgeIntegration(config));
        register(new MCAnomalyForgeIntegration(config));
        register(new MobVariantsForgeIntegration(config));
        register(new AnimalNetForgeIntegration(config));
        register(new ZoologicalForgeIntegration(config));
        register(new PeacefulMobsForgeIntegration(config));
        register(new CuteAnimalsForgeIntegration(config));
        register(new WildAnimalsForgeIntegration(config));
        register(new AnimalCropsForgeIntegration(config));
        register(new BetterDungeonsExtForgeIntegration(config));
        register(new ImmersiveNPCsForgeIntegration(config));
        register(new TalkingNPCsForgeIntegration(config));
        register(new CraftingTweaksExtForgeIntegration(config));
        register(new AutomaticRecipesForgeIntegration(config));
        register(new RecipeIntegrationsForgeIntegration(config));
        register(new JustEnoughResourcesForgeIntegration(config));
        register(new PatchouliExtForgeIntegration(config));
        register(new GuidebookForgeIntegration(config));
        register(new GalacticraftLegacyForgeIntegration(config));
        register(new BlueSkiesExtForgeIntegration(config));
        register(new DimensionTravelForgeIntegration(config));
        register(new RFToolsDimensionsForgeIntegration(config));
        register(new PortalGunExtForgeIntegration(config));
        register(new AbstractPortalsForgeIntegration(config));
        register(new DimensionalEdgesForgeIntegration(config));
        register(new OtherDimensionsForgeIntegration(config));
        register(new MoreDimensionsForgeIntegration(config));
        register(new VoidWorldForgeIntegration(config));
        register(new FlatWorldForgeIntegration(config));
        register(new PocketDimensionForgeIntegration(config));
        register(new PersonalSpaceForgeIntegration(config));
        register(new NullspaceForgeIntegration(config));
        register(new TwilightDimensionForgeIntegration(config));
        register(new ChaosDimensionForgeIntegration(config));
        register(new OverworldExpansionForgeIntegration(config));
        register(new NetherExpansionExtForgeIntegration(config));
        register(new EndExpansionForgeIntegration(config));
        // Last registration. When registerBuiltins returns, discoverAndEnable reads the two
        // integrations.* keys and walks the map. Nothing in this method after the first
        // registration of each id has changed the order of that walk.
        register(new SpaceRaceForgeIntegration(config));
    }

    /**
     * Entries are keyed by id(). Registering an integration whose id is already present replaces
     * the stored instance. The backing map is a LinkedHashMap, so a replaced key keeps the slot it
     * first took, and activation order follows the first registration of that id. The replaced
     * instance is dropped without disable being called, and this manager can no longer reach it.
     * Calling this before the first discoverAndEnable makes the map non-empty, which stops the
     * built-in list from being registered at all.
     */
    public void register(AbstractForgeIntegration integration) {
        // A null argument throws NullPointerException when id() is called. Nothing is enabled
        // here; registration only records the instance for later discovery.
        integrations.put(integration.id(), integration);
    }

    /**
     * The method runs each registered integration through four gates in turn: the global disable
     * list, mod presence in ModList, the integration's own enabled flag read after initConfig, and
     * a tryEnable that returns normally. Only an integration that passes all four is marked loaded
     * here. For example, with ids a, b and c registered, a listed in integrations.disabled, b's
     * mod absent, and c installed with no own config and a tryEnable that returns, only c is
     * initialized and enabled, and countEnabled() then returns 1. Nothing is returned, so callers
     * learn the outcome through has(), as(), countEnabled() and the log.
     */
    public void discoverAndEnable() {
        // Built-ins are added only when the map is empty. A single external register call before
        // the first discovery therefore suppresses every built-in integration. A second call to
        // this method does not register them again, because the map is no longer empty.
        if (integrations.isEmpty()) registerBuiltins();
        // This flag controls only the info lines for activation and for config-based skips.
        // Failures are always logged at warn. It defaults to true when the key is absent.
        boolean log = config.getBoolean("integrations.log_on_activate", true);
        // Ids listed here are never initialized or enabled by this method, whether or not their
        // mod is installed.
        List<String> disabled = config.getStringList("integrations.disabled");
        // Iteration follows the map's insertion order, so integrations enable in the order their
        // ids were first registered. Nothing here skips entries that are already loaded. A
        // repeated call runs initConfig and tryEnable again on integrations that enabled the first
        // time.
        for (AbstractForgeIntegration integration : integrations.values()) {
            // The global disable list is checked before the mod-presence test, so a listed id is
            // logged as disabled even when its mod is not installed. Matching uses exact,
            // case-sensitive String equality against id(), not modId(). An empty list disables
            // nothing.
            if (disabled.contains(integration.id())) {
                // The line is written at info only when log is true, and it prints the id because
                // that is the string that matched the list. No initConfig runs for this entry, so
                // whatever initConfig would do for it does not happen on this pass.
                if (log) LOGGER.info("Integration disabled by config: {}", integration.id());
                // Skipping here leaves the loaded field as it was. If the list now contains an id
                // that loaded on an earlier call, that integration stays marked loaded, because
                // nothing in this branch clears it. has() and countEnabled() may therefore still
                // report it.
                continue;
            }
            // An absent mod is skipped without any log line. Its integration never reaches
            // initConfig or tryEnable, so has() and as() report it as unavailable through this
            // path.
            if (!ModList.get().isLoaded(integration.modId())) continue;
            // All work that touches the target mod runs inside this block. Throwable is caught
            // rather than Exception, so JVM errors are contained as well. For example, a
            // NoClassDefFoundError raised while an integration links against the installed mod
            // stays with that one integration, and the loop continues with the next entry.
            try {
                // The per-integration enabled flag is read from integrationConfig() only after
                // this call, so anything initConfig sets there is already in effect for the check
                // below. initConfig runs only for integrations whose mod is installed and whose id
                // is not on the global disable list.
                integration.initConfig(config);
                // A null integrationConfig counts as enabled. A missing "enabled" key defaults to
                // true. Only an explicit false skips the integration here. That skip is a plain
                // continue: tryEnable is not called, and this method leaves loaded untouched.
                if (integration.integrationConfig() != null
                        && !integration.integrationConfig().getBoolean("enabled", true)) {
                    // This message differs from the one for the global-list skip, so the log shows
                    // which of the two switches turned the integration off. Both messages are
                    // suppressed together when log_on_activate is false.
                    if (log) LOGGER.info("Integration disabled by its config: {}", integration.id());
                    // initConfig has already run for this integration by this point. Whatever it
                    // did stays in effect even though tryEnable is skipped, and a later disableAll
                    // still calls disable on this integration.
                    continue;
                }
                // This method sets loaded only after tryEnable returns normally. If tryEnable
                // throws, the next line is skipped and control goes to the catch below. An
                // integration whose enable step threw is therefore not marked loaded here, and
                // has(), as() and countEnabled() do not count it.
                integration.tryEnable();
                // This is a direct field write, so loaded must be accessible from this package. It
                // is the only place in this class that marks an integration loaded, and nothing in
                // this class ever sets it back to false. has(), as() and countEnabled() consult
                // isLoaded() rather than this field.
                integration.loaded = true;
                // Both values are logged because they are separate keys. The id is what the
                // disable list, has() and as() use; the modId is what ModList was checked against.
                if (log) LOGGER.info("Integration active: {} ({})", integration.id(), integration.modId());
            } catch (Throwable t) {
                // This warning is logged regardless of log_on_activate. Only getMessage() is
                // written, without the stack trace, and some throwables carry no message, in which
                // case the line ends in "null". Any partial work tryEnable did before throwing is
                // not undone here.
                LOGGER.warn("Integration failed to load: {} — {}", integration.id(), t.getMessage());
            }
        }
    }

    /**
     * This calls disable on every registered integration. That includes integrations whose mod was
     * absent, those turned off by config, and those that failed to enable, because there is no
     * isLoaded filter here. Each disable implementation therefore has to cope with never having
     * been enabled.
     */
    public void disableAll() {
        // No exception is caught here. If one disable throws, the loop stops and the remaining
        // integrations are not disabled. This loop does not reset loaded, so what has() and
        // countEnabled() report afterwards depends on what disable itself does.
        for (AbstractForgeIntegration i : integrations.values()) i.disable();
    }

    /**
     * This returns true only for an id that is registered and whose integration reports
     * isLoaded().
     */
    public boolean has(String id) {
        // An unknown id gives a null lookup and so returns false. LinkedHashMap accepts a null
        // key, so a null id also just returns false.
        AbstractForgeIntegration i = integrations.get(id);
        // The null check comes first, so isLoaded() is never called on a missing entry. ModList is
        // not consulted here. A mod that is present but whose integration was skipped, or whose
        // enable failed, still returns false.
        return i != null && i.isLoaded();
    }

    /**
     * Returns the integration cast to the requested type. It returns null when the id is unknown,
     * when the integration is not loaded, or when it is not an instance of type, so callers must
     * null-check the result. The type check runs against the runtime class of the stored instance.
     * A caller may therefore ask for any ForgeIntegration subtype the instance actually
     * implements, not just the declared map value type.
     */
    public <T extends ForgeIntegration> T as(String id, Class<T> type) {
        // The entry is looked up by id alone, and the type argument plays no part in choosing it.
        // A class that the stored object is not an instance of yields null even when the
        // integration is loaded. A null type throws NullPointerException from isInstance.
        AbstractForgeIntegration i = integrations.get(id);
        // isInstance is false for null, so an unknown id returns before isLoaded is called on it.
        // The same check makes the unchecked cast to T sound, since the instance is known to be of
        // that type.
        if (type.isInstance(i) && i.isLoaded()) return (T) i;
        // One null return covers three causes. A caller that needs to tell them apart can use
        // has(): if has(id) is true but this returns null, the type did not match. If has(id) is
        // false, the id is unknown or the integration is not loaded, and all().containsKey(id)
        // separates those two.
        return null;
    }

    /**
     * This is a read-only view, not a copy. It reflects later register calls and includes
     * integrations that never loaded. Iteration order is registration order. Any attempt to modify
     * the map through the view throws UnsupportedOperationException.
     */
    public Map<String, AbstractForgeIntegration> all() {
        // Each call builds a new wrapper around the same live map. Iterating the result while
        // register or the first discoverAndEnable adds entries can throw
        // ConcurrentModificationException from the LinkedHashMap iterator. The values are the live
        // integration objects, so callers can still invoke their methods, including disable.
        return Collections.unmodifiableMap(integrations);
    }

    /**
     * This counts only loaded integrations, so it can be much smaller than all().size(), which
     * counts every registration. For example, with 300 registered ids, 12 installed mods, one of
     * them turned off in its own config and one whose tryEnable throws, the result is 10. The
     * count is recomputed by walking the whole map on each call.
     */
    public int countEnabled() {
        // The count is a local variable rebuilt from zero on every call and never cached, so it
        // follows any change in what isLoaded() reports.
        int n = 0;
        // The loop visits every registered value, loaded or not. Ids collapse to one key each, so
        // a class registered four times under the same id is visited and counted at most once.
        for (AbstractForgeIntegration i : integrations.values()) if (i.isLoaded()) n++;
        // With an empty map, as before the first discovery when nothing was registered, the loop
        // never runs and the result is zero. The value can never exceed all().size(), since each
        // map value adds at most one.
        return n;
    }
}
