/*
 * Keeps an insertion-ordered, id-keyed registry of Fabric integration objects, fills it with a
 * fixed built-in list the first time it is found empty, and drives their lifecycle.
 * discoverAndEnable registers the built-ins only when nothing is registered yet, then calls enable
 * on the entries in registration order and logs those that report loaded afterwards. disableAll
 * later walks the same entries in the same order and calls disable on them. has, countEnabled and
 * all read the shared map and ask each integration for isLoaded at call time, so their answers
 * depend on whether discoverAndEnable or disableAll has run. One config object is shared by the
 * manager, every built-in constructor and every enable call, and one static logger serves every
 * manager instance.
 */
package dev.belrirex.performancex.fabric.integrations;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.mods.AE2FabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.AbstractPortalsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.AbyssalCraftFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.AccessoriesFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.AdAstraFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.AdvancedPeripheralsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.AdventureBackpacksFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.AetherFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.AkashicTomeFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.AlexsCavesFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.AlexsMobsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.AlloyForgeryFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.AmbientSoundsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.AncientDungeonsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.AnimalNetFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.ApotheosisNeoFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.AppleSkinFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.AquacultureFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.ArchitectsPaletteFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.ArmorPointsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.ArsNouveau2FabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.ArsNouveauFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.ArtifactsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.AstralSorceryFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.AtmosphericFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.AutoRegLibFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.BYGFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.BalmFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.BeachPartyFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.BetterAnimalsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.BetterAnimalsPlusFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.BetterCombatFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.BetterEndFabric2Integration;
import dev.belrirex.performancex.fabric.integrations.mods.BetterEndFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.BetterF3FabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.BetterNetherFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.BetterTrimsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.BewitchmentFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.BiggerReactorsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.BiomesOPlentyFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.BloodMagicFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.BlueSkiesExt2FabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.BlueprintFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.BornInChaosFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.BotaniaFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.BotanyPotsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.BountifulFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.BuildingGadgetsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.CCTweakedFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.CameraOverhaulFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.CanaryFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.CardinalComponentsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.CarpetFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.CataclysmFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.CaveDwellerFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.CavernousFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.CharmFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.ChippedFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.ChiselsAndBitsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.ChoiceTheoremsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.ChromaticFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.CinderoscapeFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.CleanCutFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.CobblemonFabric2Integration;
import dev.belrirex.performancex.fabric.integrations.mods.CobblemonFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.CollectiveFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.ColossalChestsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.ComfortableNetherFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.CompactMachinesFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.ConnectedGlassFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.ContinuityFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.CookingForBlockheadsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.CorpseFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.CorailTombstoneFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.CosmeticArmorFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.CraftingTweaksFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.CreateAdditionFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.CreateBigCannonsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.CreateChunkloadingFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.CreateFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.CroptopiaFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.CulinaryConstructFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.CullLessLeafFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.CuriosAPIFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.DashLoaderFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.DeeperDarkerFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.DietFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.DraconicEvolutionFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.DragonFireFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.DragonMountsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.DrinksBeyondFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.DungeonCrawlFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.DynamicSurroundingsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.EMIFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.EidolonFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.ElderThingsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.EndExpansionFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.EndRemasteredFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.EnderIOFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.EntityCullingFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.EnvironmentalFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.EpicFightFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.EpicSamuraiFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.EvilCraftFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.ExDeorumFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.ExDeorumFabricIntegration2;
import dev.belrirex.performancex.fabric.integrations.mods.ExNihiloSeqFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.ExtraDelight2FabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.ExtraStorageFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.FTBBackupsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.FTBChunksFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.FTBQuestsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.FTBTeamsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.FabricSkyboxesFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.FabricWaystonesFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.FallingLeavesFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.FarmAndCharmFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.FarmersDelightFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.FarmersRespiteFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.FarmsAndFaunaFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.FastLeafDecayFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.FerriteCoreF;
import dev.belrirex.performancex.fabric.integrations.mods.FerriteCoreFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.FluxNetworksFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.FriendsAndFoesFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.FrostFireFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.FruitTreesFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.FunctionalStorageFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.GalosphereFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.GeckoLibFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.GoblinTradersFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.GoodNightsSleepFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.GraveFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.GraveStoneFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.GuardVillagersFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.GuidebookFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.HarvestersFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.HavenBagFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.IceAndFireFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.ImmersiveAircraftFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.ImmersiveEngineeringFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.ImmersiveNPCsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.ImmersivePortalsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.IndustrialForegoingFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.IntegratedDynamicsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.InventoryProfilesNextFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.IrisFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.IronChestsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.IronFurnacesFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.IronJetpacksFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.IronsSpellbooksFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.ItemFiltersFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.ItemPhysicsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.JEIFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.JadeFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.JourneyMapFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.JustEnoughResourcesFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.KleeSlabsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.LambDynamicLightsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.LambdaBetterGrassFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.LeavesBeGoneFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.LibXFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.LitematicaFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.LithiumFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.LittleTilesFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.LootBeamsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.LostCitiesFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.LuckPermsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.LycanitesMobsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.MacawsBridgesFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.MacawsWindowsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.MalumFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.MeadowFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.MekFabricExtIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.MekanismFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.MidnightLibFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.MinecellsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.MiningGadgetsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.MobVariantsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.ModMenuFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.ModernFixFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.MonstrousFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.MoonlightFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.MowziesMobsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.MutantBeastsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.MysticalAgricultureFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.MythicMetalsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.NaturalistFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.NaturesAura2FabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.NaturesAuraFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.NaturesCompassFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.NaturesSpiritFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.NeapolitanFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.NetherExpansionFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.NourishmentFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.NuclearCraftFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.NumismaticOverhaulFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.OccultismFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.OceanicExpansionFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.OffHandCombatFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.OhTheBiomesYoullGoFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.OpenPartiesAndClaimsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.OriginsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.OrnamentedFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.OverworldExpansionFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.PamHC2FabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.PamHarvestCraftFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.ParticularFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.PatchouliFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.PeacefulMobsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.PehkuiFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.PickUpNotifierFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.PipezFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.PlayerAbilityLibFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.PneumaticCraftFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.PocketDimensionFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.PolymerFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.PrettyPipesFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.ProductiveBeesFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.ProjectEFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.ProjectMMOFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.PuzzlesLibFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.QuarkFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.RFToolsBaseFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.RFToolsDimensionsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.RebornCoreFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.RefinedStorageFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.RefinedStorageFabricIntegration2;
import dev.belrirex.performancex.fabric.integrations.mods.RegionsUnexploredFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.ReplayModFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.RepurposedStructuresFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.RootsClassicFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.RoughlyEnoughItemsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.RuinsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.SandwichableFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.SavageAndRavageFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.SecurityCraftFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.SereneSeasonsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.ShadowRealmFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.ShrinesFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.ShulkerBoxTooltipFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.SimpleStorageNetworkFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.SimplySwordsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.SodiumExtraFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.SodiumFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.SophisticatedBackpacksFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.SophisticatedStorageFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.SoundPhysicsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.SoundPhysicsRemasteredFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.SpaceRaceFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.SpellEngineFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.SpelunkersCharmFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.SpiceOfLifeFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.StarLightFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.StellarViewFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.StoneholmFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.StorageBoxesFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.StorageDrawersFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.StorageNetworkFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.StrangeFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.StructureGelFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.SupplementariesFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.SurvivalPlusFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.SwingThroughGrassFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.TalkingNPCsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.TeamResFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.TechReborn2FabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.TechRebornExtFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.TectonicFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.TerraBlenderFabric2Integration;
import dev.belrirex.performancex.fabric.integrations.mods.TerraBlenderFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.TheAetherFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.TheBlueSkiesFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.TheOneProbeFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.ThermalExpansionFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.TheurgyFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.TinkersConstructFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.ToroHealthFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.TrafficCraftFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.TravelersBackpackFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.TreeHarvesterFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.TrinketsExtFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.TrinketsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.TwilightForestFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.ValhelsiaStructuresFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.VampirismFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.VanishFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.VeganDelightFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.VillagerConfig2FabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.VillagerNamesFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.VoidTotemFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.VoidWorldFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.WailaFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.WaystonesFabric2Integration;
import dev.belrirex.performancex.fabric.integrations.mods.WaystonesFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.WhenDungeonsAriseFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.WildAnimalsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.WilderWorldFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.WildfireGenderFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.WingsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.WorldEditFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.WthitFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.WyrmroostFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.XaerosMapFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.XaerosMiniMapFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.XaerosWorldMapFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.YugsPresentFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.YungsApiFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.YungsBetterDungeonsFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.YungsExtrasFabricIntegration;
import dev.belrirex.performancex.fabric.integrations.mods.ZoologicalFabricIntegration;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Discovers, registers and activates all Fabric integrations.
 */
public final class FabricIntegrationManager {

    /**
     * Static, so every manager instance writes its activation lines to this one java.util.logging
     * logger at INFO level.
     */
    private static final Logger LOGGER =
            Logger.getLogger("PerformanceX/Integrations");

    /**
     * Final, so the reference never changes after construction. The same object goes to every
     * built-in constructor, to each enable call and to the integrations.log_on_activate lookup.
     * That flag is read afresh on each discoverAndEnable call rather than cached in a field, so a
     * changed setting is picked up on the next pass.
     */
    private final FabricConfig config;
    /**
     * A LinkedHashMap keeps first-registration order; a plain HashMap would make the enable order
     * and the all() order arbitrary. The map is not synchronized, so register, the loops below and
     * readers of all() must not run concurrently on different threads.
     */
    private final Map<String, AbstractFabricIntegration> integrations = new LinkedHashMap<>();

    /**
     * The config is stored as given and shared with every built-in and every enable call. Nothing
     * here checks it for null, so a null config would first fail in registerBuiltins or at the
     * getBoolean call in discoverAndEnable.
     */
    public FabricIntegrationManager(FabricConfig config) {
        // Only the reference is stored. No integration is created or registered here, so the map
        // stays empty until register or discoverAndEnable runs. The constructor alone therefore
        // leaves has returning false, countEnabled returning 0 and all() empty.
        this.config = config;
    }

    /**
     * Entries are keyed by id(), so registering an integration whose id is already present
     * replaces the earlier instance. Because the map keeps insertion order, the replacement takes
     * the original slot rather than moving to the end. A null integration fails with a
     * NullPointerException when id() is called. Registering a new id from inside an enable or
     * disable call adds a key while a loop below is iterating, and the fail-fast iterator then
     * throws ConcurrentModificationException.
     */
    public void register(AbstractFabricIntegration integration) {
        // put returns the instance it displaces, and that return value is dropped here without
        // disable being called on it. If the displaced instance had already been enabled,
        // disableAll can no longer reach it, because only the newer instance remains in the map.
        // LinkedHashMap accepts a null key, so an integration whose id() returns null is stored
        // under null, and has(null) would then find it.
        integrations.put(integration.id(), integration);
    }

    /**
     * Registers every bundled integration, each constructed with the shared config. The order of
     * these calls fixes the order of enable, disable and the all() view. This is reached only from
     * discoverAndEnable, and only when nothing was registered beforehand. Each call goes through
     * register, so an id that appears again further down replaces the earlier instance but keeps
     * its first position.
     */
    private void registerBuiltins() {
        // Head of the list. With the map empty beforehand, this instance takes the first slot, so
        // it is the first to be enabled, the first that can write an activation line, and the
        // first disableAll reaches. Its constructor runs here, before the manager has called
        // enable on anything.
        register(new TrinketsFabricIntegration(config));
        // The constructors run back to back for the whole list before the enable loop starts. At
        // construction time none of these instances has had enable called by the manager. During
        // the loop, by contrast, every entry above a given one has already been through enable
        // when that one's enable runs.
        register(new OriginsFabricIntegration(config));
        register(new PehkuiFabricIntegration(config));
        register(new PolymerFabricIntegration(config));
        register(new WaystonesFabricIntegration(config));
        // Registration itself never decides whether an integration can work. That is left to
        // enable and reported through isLoaded, so each line here costs one constructed object and
        // one map entry whether or not the integration ever activates.
        register(new LuckPermsFabricIntegration(config));
        register(new FTBChunksFabricIntegration(config));
        register(new AE2FabricIntegration(config));
        register(new CreateFabricIntegration(config));
        register(new CroptopiaFabricIntegration(config));
        register(new BetterEndFabricIntegration(config));
        register(new BetterNetherFabricIntegration(config));
        // Instances created here stay referenced by the map for the life of the manager, including
        // those that never report isLoaded(). No method in this class removes an entry; only a
        // later register with the same id can displace one.
        register(new SodiumFabricIntegration(config));
        register(new IrisFabricIntegration(config));
        register(new ContinuityFabricIntegration(config));
        register(new InventoryProfilesNextFabricIntegration(config));
        register(new RoughlyEnoughItemsFabricIntegration(config));
        register(new ModMenuFabricIntegration(config));
        register(new LambdaBetterGrassFabricIntegration(config));
        // Position in this list is visible outside the class through all(), whose iteration yields
        // entries in this sequence. The exception is an id that was already present, which stays
        // in the slot of its first registration.
        register(new CobblemonFabricIntegration(config));
        register(new StoneholmFabricIntegration(config));
        register(new NumismaticOverhaulFabricIntegration(config));
        register(new SpellEngineFabricIntegration(config));
        register(new CardinalComponentsFabricIntegration(config));
        register(new WthitFabricIntegration(config));
        register(new AlloyForgeryFabricIntegration(config));
        register(new MeadowFabricIntegration(config));
        register(new BeachPartyFabricIntegration(config));
        register(new MythicMetalsFabricIntegration(config));
        // If any constructor in this list throws, registerBuiltins stops at that call and the
        // exception leaves discoverAndEnable before the enable loop starts. The entries already
        // put stay in the map. A later discoverAndEnable then finds the map non-empty, skips
        // registerBuiltins, and enables only that partial set, so the built-ins after the failing
        // constructor are never created by this manager.
        register(new TectonicFabricIntegration(config));
        register(new LambDynamicLightsFabricIntegration(config));
        register(new DashLoaderFabricIntegration(config));
        register(new EntityCullingFabricIntegration(config));
        register(new FabricSkyboxesFabricIntegration(config));
        register(new PlayerAbilityLibFabricIntegration(config));
        register(new OffHandCombatFabricIntegration(config));
        register(new ParticularFabricIntegration(config));
        register(new SpelunkersCharmFabricIntegration(config));
        register(new VanishFabricIntegration(config));
        register(new YugsPresentFabricIntegration(config));
        register(new CarpetFabricIntegration(config));
        // Every constructor here receives the same FabricConfig reference. If any integration
        // writes to that object, the others, and the log flag lookup in discoverAndEnable, see the
        // change, because no copy is made per integration.
        register(new LithiumFabricIntegration(config));
        register(new FerriteCoreFabricIntegration(config));
        register(new StarLightFabricIntegration(config));
        register(new BetterF3FabricIntegration(config));
        register(new AppleSkinFabricIntegration(config));
        register(new WorldEditFabricIntegration(config));
        register(new ReplayModFabricIntegration(config));
        register(new GeckoLibFabricIntegration(config));
        // has() finds entries by the string id() returns, not by class. A caller checking for this
        // integration must therefore pass that exact id string; the class name plays no part in
        // the lookup.
        register(new SodiumExtraFabricIntegration(config));
        register(new ExNihiloSeqFabricIntegration(config));
        register(new TechReborn2FabricIntegration(config));
        register(new BetterEndFabric2Integration(config));
        register(new FabricWaystonesFabricIntegration(config));
        register(new BewitchmentFabricIntegration(config));
        register(new NaturesCompassFabricIntegration(config));
        register(new TrinketsExtFabricIntegration(config));
        register(new MinecellsFabricIntegration(config));
        register(new VillagerConfig2FabricIntegration(config));
        // Enable order follows this list strictly from top to bottom. If one integration's enable
        // relies on state that another integration's enable sets up, the one it relies on has to
        // be registered above it here.
        register(new ArmorPointsFabricIntegration(config));
        register(new EndRemasteredFabricIntegration(config));
        register(new ImmersiveAircraftFabricIntegration(config));
        register(new GoodNightsSleepFabricIntegration(config));
        register(new NaturesSpiritFabricIntegration(config));
        register(new WildfireGenderFabricIntegration(config));
        register(new StellarViewFabricIntegration(config));
        register(new ShrinesFabricIntegration(config));
        register(new ChoiceTheoremsFabricIntegration(config));
        register(new BetterAnimalsPlusFabricIntegration(config));
        // With logging on, activation lines come out in the order of these calls. Comparing the
        // log against this list shows which entries reported isLoaded() true right after their
        // enable.
        register(new RootsClassicFabricIntegration(config));
        register(new CinderoscapeFabricIntegration(config));
        register(new VampirismFabricIntegration(config));
        register(new AmbientSoundsFabricIntegration(config));
        register(new ProjectMMOFabricIntegration(config));
        register(new CreateBigCannonsFabricIntegration(config));
        register(new SandwichableFabricIntegration(config));
        register(new TrafficCraftFabricIntegration(config));
        register(new BetterTrimsFabricIntegration(config));
        register(new HavenBagFabricIntegration(config));
        // Adding a built-in takes one register call here plus its import. Appending at the end
        // keeps the enable position of every current entry. Inserting in the middle shifts
        // everything below it one place later in the enable, disable and all() order.
        register(new DragonFireFabricIntegration(config));
        register(new AetherFabricIntegration(config));
        register(new FarmsAndFaunaFabricIntegration(config));
        register(new ExDeorumFabricIntegration(config));
        register(new NeapolitanFabricIntegration(config));
        register(new WyrmroostFabricIntegration(config));
        register(new OceanicExpansionFabricIntegration(config));
        register(new CavernousFabricIntegration(config));
        register(new MonstrousFabricIntegration(config));
        register(new ElderThingsFabricIntegration(config));
        // This is the 90th call. With no repeated id above it, it sits at index 89 of the map and
        // is the 90th integration to be enabled and disabled.
        register(new ShadowRealmFabricIntegration(config));
        register(new EpicSamuraiFabricIntegration(config));
        register(new RuinsFabricIntegration(config));
        register(new YungsApiFabricIntegration(config));
        register(new ConnectedGlassFabricIntegration(config));
        register(new BotanyPotsFabricIntegration(config));
        register(new DietFabricIntegration(config));
        register(new LittleTilesFabricIntegration(config));
        register(new AbyssalCraftFabricIntegration(config));
        register(new ComfortableNetherFabricIntegration(config));
        register(new OrnamentedFabricIntegration(config));
        register(new FrostFireFabricIntegration(config));
        register(new GalosphereFabricIntegration(config));
        register(new AquacultureFabricIntegration(config));
        register(new EnvironmentalFabricIntegration(config));
        register(new BountifulFabricIntegration(config));
        // The argument passed is the field, not a fresh config. Replacing the manager's config
        // after construction is impossible because the field is final, so every instance created
        // here is tied to the config given to the manager's constructor.
        register(new MekanismFabricIntegration(config));
        register(new RefinedStorageFabricIntegration(config));
        register(new NaturesAuraFabricIntegration(config));
        register(new BotaniaFabricIntegration(config));
        register(new ProjectEFabricIntegration(config));
        register(new XaerosMiniMapFabricIntegration(config));
        register(new XaerosWorldMapFabricIntegration(config));
        register(new JourneyMapFabricIntegration(config));
        register(new IronJetpacksFabricIntegration(config));
        register(new DragonMountsFabricIntegration(config));
        register(new ToroHealthFabricIntegration(config));
        register(new WailaFabricIntegration(config));
        // Because registerBuiltins is private and runs only behind the isEmpty check, this class
        // offers no way to add the built-ins after a custom register call. An outside caller that
        // registers its own integration first and also wants these must register the ones it needs
        // itself.
        register(new PneumaticCraftFabricIntegration(config));
        register(new CreateAdditionFabricIntegration(config));
        register(new QuarkFabricIntegration(config));
        register(new BiomesOPlentyFabricIntegration(config));
        register(new WilderWorldFabricIntegration(config));
        register(new AlexsMobsFabricIntegration(config));
        register(new FastLeafDecayFabricIntegration(config));
        register(new LeavesBeGoneFabricIntegration(config));
        register(new CraftingTweaksFabricIntegration(config));
        register(new TreeHarvesterFabricIntegration(config));
        register(new OhTheBiomesYoullGoFabricIntegration(config));
        register(new CullLessLeafFabricIntegration(config));
        register(new PuzzlesLibFabricIntegration(config));
        register(new WorldEditFabricIntegration(config));
        register(new ReplayModFabricIntegration(config));
        register(new LitematicaFabricIntegration(config));
        register(new SoundPhysicsFabricIntegration(config));
        register(new CosmeticArmorFabricIntegration(config));
        register(new PickUpNotifierFabricIntegration(config));
        register(new ShulkerBoxTooltipFabricIntegration(config));
        register(new ModernFixFabricIntegration(config));
        register(new CanaryFabricIntegration(config));
        // Each line constructs a new object, so calling registerBuiltins more than once would
        // build fresh instances. The isEmpty guard in discoverAndEnable keeps that from happening
        // on a second call, since the map is never emptied.
        register(new CleanCutFabricIntegration(config));
        register(new ChippedFabricIntegration(config));
        register(new StrangeFabricIntegration(config));
        register(new ColossalChestsFabricIntegration(config));
        register(new RegionsUnexploredFabricIntegration(config));
        register(new WaystonesFabric2Integration(config));
        register(new TerraBlenderFabric2Integration(config));
        register(new RepurposedStructuresFabricIntegration(config));
        register(new MacawsBridgesFabricIntegration(config));
        register(new MacawsWindowsFabricIntegration(config));
        // An integration whose enable leaves isLoaded() false still receives disable from
        // disableAll. Its disable therefore has to cope with being called without a successful
        // enable.
        register(new OpenPartiesAndClaimsFabricIntegration(config));
        register(new FTBBackupsFabricIntegration(config));
        register(new ApotheosisNeoFabricIntegration(config));
        register(new LibXFabricIntegration(config));
        register(new TeamResFabricIntegration(config));
        register(new FarmersDelightFabricIntegration(config));
        register(new CookingForBlockheadsFabricIntegration(config));
        // This is the 157th call. Its slot index, 156 when no id above repeats, is also the number
        // of enable calls that complete before its own in a fresh discoverAndEnable.
        register(new ExDeorumFabricIntegration2(config));
        register(new RefinedStorageFabricIntegration2(config));
        register(new IronChestsFabricIntegration(config));
        register(new FunctionalStorageFabricIntegration(config));
        register(new SimpleStorageNetworkFabricIntegration(config));
        register(new FruitTreesFabricIntegration(config));
        register(new PamHarvestCraftFabricIntegration(config));
        register(new CobblemonFabric2Integration(config));
        register(new ModernFixFabricIntegration(config));
        register(new TerraBlenderFabricIntegration(config));
        register(new TravelersBackpackFabricIntegration(config));
        register(new ItemPhysicsFabricIntegration(config));
        register(new FallingLeavesFabricIntegration(config));
        register(new CameraOverhaulFabricIntegration(config));
        register(new AlexsMobsFabricIntegration(config));
        register(new BloodMagicFabricIntegration(config));
        register(new TwilightForestFabricIntegration(config));
        register(new BiomesOPlentyFabricIntegration(config));
        register(new ArsNouveauFabricIntegration(config));
        register(new NaturalistFabricIntegration(config));
        register(new GoblinTradersFabricIntegration(config));
        register(new CuriosAPIFabricIntegration(config));
        register(new FTBQuestsFabricIntegration(config));
        // A second discoverAndEnable runs none of these constructors again and calls enable once
        // more on the same instances. Each integration's enable therefore has to tolerate repeated
        // calls on one object, with or without a disable in between.
        register(new FTBTeamsFabricIntegration(config));
        register(new LootBeamsFabricIntegration(config));
        register(new YungsExtrasFabricIntegration(config));
        register(new FriendsAndFoesFabricIntegration(config));
        register(new SoundPhysicsRemasteredFabricIntegration(config));
        register(new DynamicSurroundingsFabricIntegration(config));
        register(new ArchitectsPaletteFabricIntegration(config));
        register(new BetterAnimalsFabricIntegration(config));
        register(new ValhelsiaStructuresFabricIntegration(config));
        register(new DeeperDarkerFabricIntegration(config));
        // Both has() and countEnabled rely on isLoaded rather than on presence in the map.
        // Registering an integration here alone never makes has() return true for its id; that
        // needs an enable that leaves it loaded.
        register(new YungsBetterDungeonsFabricIntegration(config));
        register(new JadeFabricIntegration(config));
        register(new PatchouliFabricIntegration(config));
        register(new StorageDrawersFabricIntegration(config));
        register(new MysticalAgricultureFabricIntegration(config));
        register(new SwingThroughGrassFabricIntegration(config));
        register(new VoidTotemFabricIntegration(config));
        register(new IronFurnacesFabricIntegration(config));
        register(new CreateChunkloadingFabricIntegration(config));
        register(new EMIFabricIntegration(config));
        register(new KleeSlabsFabricIntegration(config));
        register(new TinkersConstructFabricIntegration(config));
        register(new ImmersiveEngineeringFabricIntegration(config));
        register(new TheOneProbeFabricIntegration(config));
        register(new RFToolsBaseFabricIntegration(config));
        register(new PipezFabricIntegration(config));
        register(new TechRebornExtFabricIntegration(config));
        register(new NuclearCraftFabricIntegration(config));
        register(new CompactMachinesFabricIntegration(config));
        register(new StorageBoxesFabricIntegration(config));
        // Map keys come from id() at the moment of this call. If an integration's id() could
        // return a different value later, has() with the new value would miss it, because the key
        // is never updated after put.
        register(new ItemFiltersFabricIntegration(config));
        register(new IntegratedDynamicsFabricIntegration(config));
        register(new ExtraStorageFabricIntegration(config));
        register(new MekFabricExtIntegration(config));
        register(new PrettyPipesFabricIntegration(config));
        register(new IronsSpellbooksFabricIntegration(config));
        register(new MalumFabricIntegration(config));
        register(new ArsNouveau2FabricIntegration(config));
        register(new OccultismFabricIntegration(config));
        register(new TheurgyFabricIntegration(config));
        register(new NaturesAura2FabricIntegration(config));
        register(new EidolonFabricIntegration(config));
        register(new DungeonCrawlFabricIntegration(config));
        register(new ChromaticFabricIntegration(config));
        register(new CorailTombstoneFabricIntegration(config));
        register(new AncientDungeonsFabricIntegration(config));
        register(new AstralSorceryFabricIntegration(config));
        register(new TheAetherFabricIntegration(config));
        register(new TheBlueSkiesFabricIntegration(config));
        register(new AccessoriesFabricIntegration(config));
        // The log line for an entry is written right after its own enable returns, not after the
        // whole loop. If a later enable throws, the lines for entries above it have already been
        // logged.
        register(new MidnightLibFabricIntegration(config));
        register(new AdventureBackpacksFabricIntegration(config));
        register(new LostCitiesFabricIntegration(config));
        register(new StructureGelFabricIntegration(config));
        register(new SurvivalPlusFabricIntegration(config));
        register(new SpiceOfLifeFabricIntegration(config));
        register(new CulinaryConstructFabricIntegration(config));
        register(new FarmAndCharmFabricIntegration(config));
        register(new FarmersRespiteFabricIntegration(config));
        register(new ExtraDelight2FabricIntegration(config));
        register(new VeganDelightFabricIntegration(config));
        register(new NourishmentFabricIntegration(config));
        register(new HarvestersFabricIntegration(config));
        register(new PamHC2FabricIntegration(config));
        register(new DrinksBeyondFabricIntegration(config));
        register(new VillagerNamesFabricIntegration(config));
        register(new MobVariantsFabricIntegration(config));
        register(new ZoologicalFabricIntegration(config));
        register(new PeacefulMobsFabricIntegration(config));
        register(new WildAnimalsFabricIntegration(config));
        // Every instance is built during discoverAndEnable on whichever thread calls it. The map
        // has no synchronization, so the constructors run on that thread, and readers on other
        // threads are not guaranteed to see these entries.
        register(new ImmersiveNPCsFabricIntegration(config));
        register(new JustEnoughResourcesFabricIntegration(config));
        register(new GuidebookFabricIntegration(config));
        register(new AnimalNetFabricIntegration(config));
        register(new TalkingNPCsFabricIntegration(config));
        register(new AdAstraFabricIntegration(config));
        register(new AbstractPortalsFabricIntegration(config));
        register(new RFToolsDimensionsFabricIntegration(config));
        register(new BlueSkiesExt2FabricIntegration(config));
        register(new PocketDimensionFabricIntegration(config));
        register(new VoidWorldFabricIntegration(config));
        register(new OverworldExpansionFabricIntegration(config));
        register(new NetherExpansionFabricIntegration(config));
        register(new EndExpansionFabricIntegration(config));
        register(new SpaceRaceFabricIntegration(config));
        register(new AlexsCavesFabricIntegration(config));
        register(new BornInChaosFabricIntegration(config));
        register(new BuildingGadgetsFabricIntegration(config));
        register(new BYGFabricIntegration(config));
        register(new CataclysmFabricIntegration(config));
        // An integration that is constructed and registered but whose enable throws stays in the
        // map. has() and countEnabled reflect whatever isLoaded state it was left in, and
        // disableAll still visits it later.
        register(new CaveDwellerFabricIntegration(config));
        register(new CCTweakedFabricIntegration(config));
        register(new DraconicEvolutionFabricIntegration(config));
        register(new EnderIOFabricIntegration(config));
        register(new EvilCraftFabricIntegration(config));
        register(new IceAndFireFabricIntegration(config));
        register(new IndustrialForegoingFabricIntegration(config));
        register(new JEIFabricIntegration(config));
        register(new LycanitesMobsFabricIntegration(config));
        register(new MowziesMobsFabricIntegration(config));
        register(new MutantBeastsFabricIntegration(config));
        register(new SophisticatedBackpacksFabricIntegration(config));
        register(new SophisticatedStorageFabricIntegration(config));
        register(new SupplementariesFabricIntegration(config));
        register(new ThermalExpansionFabricIntegration(config));
        register(new XaerosMapFabricIntegration(config));
        register(new AdvancedPeripheralsFabricIntegration(config));
        register(new AkashicTomeFabricIntegration(config));
        register(new ArtifactsFabricIntegration(config));
        register(new BetterCombatFabricIntegration(config));
        // all() hands out these same objects. A caller that calls enable or disable on them
        // directly changes what has and countEnabled report, without going through this manager's
        // loops or logging.
        register(new BiggerReactorsFabricIntegration(config));
        register(new BlueprintFabricIntegration(config));
        register(new CharmFabricIntegration(config));
        register(new ChiselsAndBitsFabricIntegration(config));
        register(new FluxNetworksFabricIntegration(config));
        register(new ImmersivePortalsFabricIntegration(config));
        register(new MiningGadgetsFabricIntegration(config));
        register(new MoonlightFabricIntegration(config));
        register(new RebornCoreFabricIntegration(config));
        register(new SereneSeasonsFabricIntegration(config));
        register(new WhenDungeonsAriseFabricIntegration(config));
        register(new WingsFabricIntegration(config));
        register(new ProductiveBeesFabricIntegration(config));
        register(new SavageAndRavageFabricIntegration(config));
        register(new SimplySwordsFabricIntegration(config));
        register(new SecurityCraftFabricIntegration(config));
        register(new StorageNetworkFabricIntegration(config));
        register(new EpicFightFabricIntegration(config));
        register(new GuardVillagersFabricIntegration(config));
        register(new GraveFabricIntegration(config));
        register(new GraveStoneFabricIntegration(config));
        register(new BalmFabricIntegration(config));
        register(new AtmosphericFabricIntegration(config));
        register(new AutoRegLibFabricIntegration(config));
        register(new CollectiveFabricIntegration(config));
        register(new CorpseFabricIntegration(config));
        // Final call, the 316th in this method. With no repeated ids the map ends with 316 entries
        // and this one is enabled, logged and disabled last. Each id that repeats further up
        // lowers that total by one, so countEnabled can never exceed the resulting map size.
        register(new FerriteCoreF(config));
    }

    /** Registers the built-ins if nothing is registered yet, then enables every integration. */
    public void discoverAndEnable() {
        // Built-ins are added only when the map is empty. Any single register() call made before
        // this point therefore suppresses the whole built-in list, not just the entry with that
        // id. A second call of this method finds the map already filled and only runs enable again
        // over what is there.
        if (integrations.isEmpty()) registerBuiltins();

        // The flag is read once before the loop, with true passed as the second argument. Every
        // integration in this pass therefore sees the same setting, and a change takes effect only
        // on the next call.
        boolean log = config.getBoolean("integrations.log_on_activate", true);

        // Integrations are enabled in registration order, which for the built-ins is the order of
        // the calls in registerBuiltins. Every registered integration gets enable, whatever it
        // reported before. No exception is caught here, so one enable that throws ends the loop
        // and the integrations after it are not enabled in this call.
        for (AbstractFabricIntegration integration : integrations.values()) {
            // The same config instance is handed over again here, although every built-in already
            // received it in its constructor.
            integration.enable(config);
            // Only integrations that report isLoaded() after their enable call are logged. An
            // enable that leaves its integration unloaded produces no line, even with logging on.
            if (integration.isLoaded() && log) {
                // The message is the fixed prefix followed by id(). For an integration whose id()
                // returns x, the line reads "Integration active: x", and a null id prints as null.
                // The string is built only when both conditions hold, so unloaded entries and a
                // false flag cost no concatenation.
                LOGGER.info("Integration active: " + integration.id());
            }
        }
    }

    /**
     * On a manager with nothing registered, this does nothing, because only discoverAndEnable
     * registers the built-ins. Whether has and countEnabled drop to false and 0 afterwards depends
     * on each integration's disable actually clearing its isLoaded state.
     */
    public void disableAll() {
        // This walks the same registration order as enable, not the reverse. It calls disable on
        // every entry, including those whose isLoaded() is false. As with enable, an exception
        // from one disable ends the loop and leaves the later integrations untouched. The map is
        // not cleared, so a later discoverAndEnable reuses these same instances instead of
        // registering the built-ins again.
        for (AbstractFabricIntegration i : integrations.values()) i.disable();
    }

    /**
     * Returns true only for an id that is both registered and currently loaded. An unknown id and
     * a registered but unloaded integration both give false.
     */
    public boolean has(String id) {
        // The map was built with the no-argument LinkedHashMap constructor, which keeps insertion
        // order rather than access order. This get therefore does not move the entry, so calling
        // has() cannot change the order of enable, disable or all().
        AbstractFabricIntegration i = integrations.get(id);
        // The null check comes first, so an unknown id returns false instead of throwing. isLoaded
        // is asked at call time, so the answer for the same id can change after enable or disable
        // without any change to the map.
        return i != null && i.isLoaded();
    }

    /**
     * This is a read-only view, not a copy. Later register calls show up in it, its iteration
     * follows registration order, and put or remove on it throws UnsupportedOperationException.
     * The values are the live integration instances, so calls on them act on the same objects the
     * manager enables and disables.
     */
    public Map<String, AbstractFabricIntegration> all() {
        // Each call wraps the map anew but copies no entries. Iterating the returned view while
        // register or the first discoverAndEnable adds a key throws
        // ConcurrentModificationException, because iteration goes through the underlying map's
        // fail-fast iterator.
        return Collections.unmodifiableMap(integrations);
    }

    /**
     * Counts integrations whose isLoaded() is true, recomputed by a full walk on every call. For
     * example, 250 registered with 12 loaded returns 12. Registered entries that are not loaded do
     * not count.
     */
    public int countEnabled() {
        // Starting at zero means an empty registry, for example before the first
        // discoverAndEnable, returns 0 without any special case.
        int n = 0;
        // Entries are counted per map slot. An instance displaced by a same-id register is no
        // longer counted even if it is still enabled, and each remaining slot's isLoaded is read
        // once during this walk.
        for (AbstractFabricIntegration i : integrations.values()) if (i.isLoaded()) n++;
        // The result lies between 0 and integrations.size(). Because isLoaded is read entry by
        // entry during the walk, it reflects those calls at that moment and may not match has()
        // answers taken at another time.
        return n;
    }
}
