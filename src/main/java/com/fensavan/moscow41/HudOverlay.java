/*
 * Draws the heads-up layer over the map: a scene2d Stage of image buttons, the phase text, a popup
 * with turn-specific text between turns, and a victory image once the turn counter reaches 8.
 * update() does all the drawing through displayText, which picks game-over, popup or neither, then
 * draws the stage and phase text on top. Button listeners switch display flags on the
 * StateEngine's info hud, hex layer and unit layer. The shared ignoreTouchUp flag is raised by the
 * popup and by several toggles, and it blocks the next-turn button. The constructor must build the
 * fonts and load the popup and victory regions before the buttons, since their styles and
 * positions depend on them.
 */
package com.fensavan.moscow41;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Most of the Screen and InputProcessor methods are empty or return false; drawing happens in
 * update, and button input comes through the Stage returned by getStage.
 */
public class HudOverlay implements Screen, InputProcessor{
	private OrthographicCamera camera;
	private StateEngine stateEngine;
	private SpriteBatch batch;
	private BitmapFont font;
	private BitmapFont turnFont;
	/**
	 * Background region for the between-turn popup; its size also places the close button.
	 */
	private TextureRegion subMenu;
	/**
	 * Starts as the German image so the constructor can place the game-over buttons from its size;
	 * gameOver swaps in the winner's image.
	 */
	private TextureRegion victory;
	
	private TextureAtlas buttonsAtlas;
	private Skin buttonSkin;
	private TextButton infobutton;
	private TextButton targetbutton;
	private TextButton hexbutton;
	private TextButton supplybutton;
	private TextButton mapbutton; 
	private TextButton nextbutton;
	private TextButton textbutton;
	private TextButton playagainbutton;
	private TextButton exitbutton;
	private TextButton closepopupbutton;
	
	private Stage stage;

	/**
	 * True while the popup is showing or while an overlay toggle has set it; the next button will
	 * not advance the turn while it is set, and other input code can read it through
	 * isIgnoreTouchUp.
	 */
	private boolean ignoreTouchUp; //used to ignore touch events

	/*
	 * Constructor used to initialize variables
	 */
	public HudOverlay(StateEngine stateEngine){
		// Camera and batch are shared with the StateEngine, and the zoom read during construction
		// fixes every button's size and position, which are not recomputed later.
		this.camera=stateEngine.getCamera();
		this.stateEngine=stateEngine;
		this.batch=stateEngine.getBatch();
		// These default fonts are disposed and replaced by the generated ones below.
		this.font=new BitmapFont();
		this.turnFont=new BitmapFont();
		this.subMenu=AssetLoader.instance.subMenuAssets.menu.get("newturn");
		
		//get german victory image
		this.victory=AssetLoader.instance.extraAssets.extraAssets.get("germanvictory");
		
		//used to scale font for buttons
		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("fonts/verdana.ttf"));
		FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		parameter.size = 16;
		// Only these glyphs are generated, so all text drawn with these fonts must stay within
		// this set; the curly quotes are included for turnOneText.
		parameter.characters="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.!'()>?:-,‘’";
		font.dispose();
		font = generator.generateFont(parameter); // font size 16 pixels
		// The same parameter object is reused, so the second font differs from the first only in
		// size.
		parameter.size = 20;
		turnFont.dispose();
		turnFont = generator.generateFont(parameter); // font size 20 pixels
		// The generator is freed only after both fonts have been generated from it.
		generator.dispose(); // don't forget to dispose to avoid memory leaks!

		// Must run last, because the button styles take the generated font and the popup and
		// game-over buttons are positioned from the subMenu and victory region sizes.
		this.initializeButtons();
	}
	
	/* (non-Javadoc)
	 * @see com.badlogic.gdx.Screen#render(float)
	 */
	@Override
	public void render(float delta){
	}

	/*
	 * Update method. Does all processing that HUD overlay needs.
	 */
	public void update(){
		displayText();
	}

	/*
	 * These 7 methods return the text that is displayed on the pop-up screens. One per turn.
	 */
    private String turnOneText(){
		return "The Battle for Moscow, Hitler code-named it ‘Operation Typhoon’,"
				+ "\n"
				+ "started on October 2nd 1941. The capture of Moscow, Russia's capital,"
				+ "\n"
				+ "was seen as vital to the success of ‘Operation Barbarossa‘. Hitler"
				+ "\n"
				+ "believed that once the heart, Moscow, had been cut out of Russia, the"
				+ "\n"
				+ "whole nation would collapse.\n\n"
				+ "The game starts with the Germans ready to attack. You have seven" +
				"\n" +
				"turns to capture Moscow\n\n" +
				"Good luck General...";
	}

	private String turnTwoText(){
		return "The Germans get one replacement point each turn, the Russians get"
				+ "\n"
				+ "five.You can use them to bring highlighted units back to strength or, "
				+ "\n"
				+ "if available bring on new units.";
	}

	/**
	 * Turns three and four return the same text: the replacement note plus the mud rule.
	 */
	private String turnThreeText(){
		return "The Germans get one replacement point each turn, the Russians get"
				+ "\n"
				+ "five.You can use them to bring highlighted units back to strength or, "
				+ "\n"
				+ "if available bring on new units.\n\n"
				+ "The wet October weather has changed the battle field into a mud\n"
				+ "quagmire.Units movement allowance is reduced to one and combat\n"
				+ "strength is halved.";
	}

	private String turnFourText(){
		return "The Germans get one replacement point each turn, the Russians get"
				+ "\n"
				+ "five.You can use them to bring highlighted units back to strength or, "
				+ "\n"
				+ "if available bring on new units.\n\n"
				+ "The wet October weather has changed the battle field into a mud\n"
				+ "quagmire.Units movement allowance is reduced to one and combat\n"
				+ "strength is halved.";
	}

	private String turnFiveText(){
		return "The Germans get one replacement point each turn, the Russians get"
				+ "\n"
				+ "five.You can use them to bring highlighted units back to strength or, "
				+ "\n"
				+ "if available bring on new units.";
	}

	private String turnSixText(){
		return "The Germans get one replacement point each turn, the Russians get"
				+ "\n"
				+ "five.You can use them to bring highlighted units back to strength or, "
				+ "\n"
				+ "if available bring on new units.";
	}

	private String turnSevenText(){
		return "The Germans get one replacement point each turn, the Russians get"
				+ "\n"
				+ "five.You can use them to bring units back to strength or, if available" +
				"\n" +
				"bring on new units.\n\n"+
				"This is the last turn.";
	}

	/*
	 * Draws text on the pop-up screens and the hud. Pop-up screens are displayed between turns.
	 */
	private void displayText(){
		// Stays empty if the popup shows on a turn outside 1 to 7.
		String text="";

		// Turn 8 means all seven turns are over, so the victory screen replaces the popup, and the
		// hex layer's russianVictory check picks the image.
		if(stateEngine.getGameTurn()==8){
			if(stateEngine.getHexLayer().russianVictory())gameOver(true);
			else gameOver(false);
		}else if(stateEngine.isPopupShowing()){
			// Runs every frame while the popup is up, so ignoreTouchUp is forced back to true
			// until the close button clears the popup flag.
			closepopupbutton.setVisible(true);
			ignoreTouchUp=true;

			switch(stateEngine.getGameTurn()){
			case 1: text= turnOneText(); break; 
			case 2: text=turnTwoText(); break;
			case 3: text=turnThreeText(); break;
			case 4: text=turnFourText(); break;
			case 5: text=turnFiveText(); break;
			case 6: text=turnSixText(); break;
			case 7: text=turnSevenText(); break;
			}

			this.batch.begin();
			// Centres the popup scaled by 1/zoom, with an extra 15 pixels to the left; e.g. zoom
			// 0.5 and a 600-pixel-wide region give scale 2 and x = width/2 - (300+15)*2 = width/2
			// - 630.
			batch.draw(subMenu, Gdx.graphics.getWidth()/2- (subMenu.getRegionWidth()/2+15)*(1.0f/camera.zoom),
					Gdx.graphics.getHeight()/2-subMenu.getRegionHeight()/2*(1.0f/camera.zoom), 
					0f, 0f, subMenu.getRegionWidth(),subMenu.getRegionHeight(), 1.0f/camera.zoom, 1.0f/camera.zoom, 0.0f);
			// Body text starts at the popup's left edge, 50 scaled pixels below its top; the turn
			// heading sits 15 scaled pixels below the top.
			this.font.draw(batch, text, Gdx.graphics.getWidth()/2-subMenu.getRegionWidth()/2*(1.0f/camera.zoom), 
					Gdx.graphics.getHeight()/2+ (subMenu.getRegionHeight()/2-50)*(1.0f/camera.zoom));
			this.turnFont.draw(batch, "TURN: "+this.stateEngine.getGameTurn(), 
					Gdx.graphics.getWidth()/2-subMenu.getRegionWidth()/2*(1.0f/camera.zoom), 
					Gdx.graphics.getHeight()/2+ (subMenu.getRegionHeight()/2-15)*(1.0f/camera.zoom));
			// Colour, filter and zoom scale are set after drawing here, so they apply to the phase
			// text drawn below and to the next frame.
			font.setColor(Color.WHITE);
			font.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
			font.getData().setScale(1/stateEngine.getCamera().zoom);
			turnFont.getData().setScale(1/stateEngine.getCamera().zoom);
			this.batch.end();
		}

		// The Stage draws with its own batch, so this batch must be ended first; drawing the stage
		// after the popup puts the buttons, including the close button, on top of it.
		this.stage.act();
		this.stage.draw();

		// The phase text is drawn after the stage so it sits over the text bar button, starting 5
		// pixels in from its left edge at two-thirds of its height.
		this.batch.begin();
		//write and updated text on hud
		font.draw(batch, stateEngine.getPhaseText(), this.textbutton.getX()+5f,
				this.textbutton.getY()+(this.textbutton.getHeight()/1.5f));
		font.setColor(Color.WHITE);
		font.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		font.getData().setScale(1);
		// This scale is the one that holds; e.g. zoom 2 gives scale 0.5, so the text shrinks as
		// the camera zooms out.
		font.getData().setScale(1/camera.zoom);
		this.batch.end();

	}

	/*
	 * Displayed if a player is defeated, will be german or russian depending on who wins
	 */
	public void gameOver(boolean russiansWon){
		// Called every frame while the turn is 8, so the buttons are shown and the image is looked
		// up again each time.
		playagainbutton.setVisible(true);
		exitbutton.setVisible(true);

		if(russiansWon)
			victory=AssetLoader.instance.extraAssets.extraAssets.get("russianvictory");
		else victory=AssetLoader.instance.extraAssets.extraAssets.get("germanvictory");

		this.batch.begin();
		// Centres the victory image on screen, scaled by 1/zoom in the same way as the popup.
		batch.draw(victory, Gdx.graphics.getWidth()/2- victory.getRegionWidth()/2*(1.0f/camera.zoom),
				Gdx.graphics.getHeight()/2-victory.getRegionHeight()/2*(1.0f/camera.zoom), 
				0f, 0f, victory.getRegionWidth(),victory.getRegionHeight(), 1.0f/camera.zoom, 1.0f/camera.zoom, 0.0f);
		this.batch.end();
		this.stage.act();
		this.stage.draw();
	}

	/*
	 * Initializes all the buttons on the HUD
	 */
	private void initializeButtons(){
		// The drawable names used by the button builders below must exist as regions in this
		// atlas.
		buttonsAtlas=new TextureAtlas("buttons/buttons.txt");
		buttonSkin=new Skin();
		buttonSkin.addRegions(buttonsAtlas);

		// Order matters: target, hex, supply and map add up the widths of buttons built before
		// them, and exit is placed from the play-again button's position and width.
		this.infoButton();
		this.targetButton();
		this.hexButton();
		this.supplyButton();
		this.mapButton();
		this.nextButton();
		this.textButton();
		this.playagainButton();
		this.exitButton();
		this.closePopUpButton();

		// Actors are added in this order and drawn in it, so the close button, added last, draws
		// above the others.
		this.stage= new Stage();
		this.stage.clear();
		this.stage.addActor(infobutton);
		this.stage.addActor(targetbutton);
		this.stage.addActor(hexbutton);
		this.stage.addActor(supplybutton);
		this.stage.addActor(mapbutton);
		this.stage.addActor(nextbutton);
		this.stage.addActor(textbutton);
		this.stage.addActor(playagainbutton);
		this.stage.addActor(exitbutton);
		this.stage.addActor(closepopupbutton);
	}

	/*
	 * Button for pop-up screen between turns
	 */
	private void closePopUpButton(){
		TextButtonStyle closepopupstyle= new TextButtonStyle();
		closepopupstyle.up=buttonSkin.getDrawable("battleresultsbutton");
		closepopupstyle.down=buttonSkin.getDrawable("battleresultsbutton");
		closepopupstyle.checked=buttonSkin.getDrawable("battleresultsbutton");
		closepopupstyle.font=this.font;

		closepopupbutton=new TextButton("",closepopupstyle);
		// Sized and placed with 1/zoom like the popup so it stays at the same spot on it: 510
		// scaled pixels right of the popup's left edge and 16 above its bottom.
		closepopupbutton.setHeight(68/camera.zoom);
		closepopupbutton.setWidth(73/camera.zoom);
		closepopupbutton.setVisible(false);
		closepopupbutton.setPosition(Gdx.graphics.getWidth()/2-(subMenu.getRegionWidth()/2-510)*(1.0f/camera.zoom),
				Gdx.graphics.getHeight()/2-(subMenu.getRegionHeight()/2-16)*(1.0f/camera.zoom));
		closepopupbutton.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				if(event.getType().equals("touchUp")){							
				}else{
					// Clears the flag, forwards a synthetic touch-up at (0,0) to the user input
					// handler, then ends the popup; once the popup flag is false, displayText
					// stops setting ignoreTouchUp again.
					ignoreTouchUp=false;
					stateEngine.getUserInput().touchUp(0, 0, 0, 0);
					stateEngine.setPopupShowing(false);
					closepopupbutton.setVisible(false);
				}
			}
		});
	}

	//Play again button if game over
	private void playagainButton(){
		TextButtonStyle playagainstyle= new TextButtonStyle();
		playagainstyle.up=buttonSkin.getDrawable("playagain");
		playagainstyle.down=buttonSkin.getDrawable("playagain");
		playagainstyle.checked=buttonSkin.getDrawable("playagain");
		playagainstyle.font=this.font;

		playagainbutton=new TextButton("",playagainstyle);
		playagainbutton.setHeight(80/camera.zoom);
		playagainbutton.setWidth(300/camera.zoom);
		playagainbutton.setVisible(false);
		// Placed 50 scaled pixels right of the victory image's left edge and 50 below its bottom
		// edge.
		playagainbutton.setPosition(Gdx.graphics.getWidth()/2-(victory.getRegionWidth()/2-50)*(1.0f/camera.zoom),
				Gdx.graphics.getHeight()/2-(victory.getRegionHeight()/2+50)*(1.0f/camera.zoom));
		playagainbutton.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				if(event.getType().equals("touchUp")){							
				}else{
					stateEngine.getGame().restartGame();
				}
			}
		});
	}

	//exit button if game over
	private void exitButton(){
		TextButtonStyle exitstyle= new TextButtonStyle();
		exitstyle.up=buttonSkin.getDrawable("exit");
		exitstyle.down=buttonSkin.getDrawable("exit");
		exitstyle.checked=buttonSkin.getDrawable("exit");
		exitstyle.font=this.font;

		exitbutton=new TextButton("",exitstyle);
		exitbutton.setHeight(80/camera.zoom);
		exitbutton.setWidth(200/camera.zoom);
		exitbutton.setVisible(false);
		// Sits directly right of the play-again button at the same height, so play-again must
		// already be built.
		exitbutton.setPosition(playagainbutton.getX()+playagainbutton.getWidth()
				,Gdx.graphics.getHeight()/2-(victory.getRegionHeight()/2+50)*(1.0f/camera.zoom));
		exitbutton.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				if(event.getType().equals("touchUp")){							
				}else{
					Gdx.app.exit();
				}
			}
		});
	}

	/*
	 * The next 7 methods initialize the next 7 buttons in the hud
	 */
	private void infoButton(){
		TextButtonStyle infostyle= new TextButtonStyle();
		infostyle.up=buttonSkin.getDrawable("helpoff");
		infostyle.down=buttonSkin.getDrawable("helpon");
		infostyle.checked=buttonSkin.getDrawable("helpon");
		infostyle.font=this.font;

		infobutton=new TextButton("",infostyle);
		// Toolbar buttons scale by 1/(zoom+0.2) rather than 1/zoom; at zoom 1 this one is 60/1.2 =
		// 50 high and 80/1.2 ≈ 66.7 wide, placed at the top left 5 pixels below the top edge.
		infobutton.setHeight(60/(camera.zoom+0.2f));
		infobutton.setWidth(80/(camera.zoom+0.2f));
		infobutton.setPosition(10/camera.zoom,Gdx.graphics.getHeight()-infobutton.getHeight()-5);
		infobutton.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				if(event.getType().equals("touchUp")){							
				}else{
					// The button's own listener toggles checked before this one runs, so unchecked
					// means the toggle was just turned off. Turning it on sets ignoreTouchUp,
					// which blocks the next button; turning it off keeps both while the target
					// toggle is still on.
					if(!infobutton.isChecked()){
						ignoreTouchUp=targetbutton.isChecked();
						stateEngine.getInfoHud().setShowHud(targetbutton.isChecked());
						stateEngine.getInfoHud().setShowInfoHud(false);
					}else{
						stateEngine.getInfoHud().setShowHud(true);
						stateEngine.getInfoHud().setShowInfoHud(true);
						ignoreTouchUp=true;
					}
				}
			}   
		});
	}

	private void targetButton(){
		TextButtonStyle targetstyle= new TextButtonStyle();
		targetstyle.up=buttonSkin.getDrawable("targetoff");
		targetstyle.down=buttonSkin.getDrawable("targeton");
		targetstyle.checked=buttonSkin.getDrawable("targeton");
		targetstyle.font=this.font;

		targetbutton=new TextButton("",targetstyle);
		targetbutton.setHeight(60/(camera.zoom+0.2f));
		targetbutton.setWidth(65/(camera.zoom+0.2f));
		// Placed directly right of the info button.
		targetbutton.setPosition(10/camera.zoom+infobutton.getWidth(),Gdx.graphics.getHeight()-targetbutton.getHeight()-5);
		targetbutton.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				if(event.getType().equals("touchUp")){
				}else{
					// Mirrors the info listener: turning off keeps the overall hud and
					// ignoreTouchUp on if the info toggle is still checked.
					if(!targetbutton.isChecked()){
						stateEngine.getInfoHud().setShowHud(infobutton.isChecked());
						stateEngine.getInfoHud().setShowObjectiveHud(false);
						ignoreTouchUp=infobutton.isChecked();
					}else{
						stateEngine.getInfoHud().setShowHud(true);
						stateEngine.getInfoHud().setShowObjectiveHud(true);
						ignoreTouchUp=true;
					}
				}
			}
		});
	}

	private void hexButton(){
		TextButtonStyle hexstyle= new TextButtonStyle();
		hexstyle.up=buttonSkin.getDrawable("hexesoff");
		hexstyle.down=buttonSkin.getDrawable("hexeson");
		hexstyle.checked=buttonSkin.getDrawable("hexeson");
		hexstyle.font=this.font;

		hexbutton=new TextButton("",hexstyle);
		hexbutton.setHeight(60/(camera.zoom+0.2f));
		hexbutton.setWidth(65/(camera.zoom+0.2f));
		// Hex and target buttons are both 65 wide, so adding hexbutton's own width places it right
		// after the target button.
		hexbutton.setPosition(10/camera.zoom+infobutton.getWidth()+hexbutton.getWidth(),Gdx.graphics.getHeight()-hexbutton.getHeight()-5);
		hexbutton.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				if(event.getType().equals("touchUp")){
				}else{
					// Only switches hex display and leaves ignoreTouchUp untouched, so it never
					// blocks the next button.
					if(!hexbutton.isChecked()){
						stateEngine.getHexLayer().setShowsHexes(false);
					}else{
						stateEngine.getHexLayer().setShowsHexes(true);
					}
				}
			}
		});
	}

	private void supplyButton(){
		TextButtonStyle supplystyle= new TextButtonStyle();
		supplystyle.up=buttonSkin.getDrawable("suppliesoff");
		supplystyle.down=buttonSkin.getDrawable("supplieson");
		supplystyle.checked=buttonSkin.getDrawable("supplieson");
		supplystyle.font=this.font;

		this.supplybutton=new TextButton("",supplystyle);
		this.supplybutton.setHeight(60/(camera.zoom+0.2f));
		this.supplybutton.setWidth(65/(camera.zoom+0.2f));
		this.supplybutton.setPosition(10/camera.zoom+infobutton.getWidth()+hexbutton.getWidth()+this.supplybutton.getWidth(),
				Gdx.graphics.getHeight()-this.supplybutton.getHeight()-5);
		this.supplybutton.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				if(event.getType().equals("touchUp")){
				}else{
					// Turning off hides both sides' supply hexes and clears ignoreTouchUp even if
					// another toggle is still checked; turning on shows only the side whose turn
					// it is.
					if(!supplybutton.isChecked()){
						stateEngine.getHexLayer().setShowInSupplyRussianHexes(false);
						stateEngine.getHexLayer().setShowInSupplyGermanHexes(false);
						ignoreTouchUp=false;
					}else{
						if(stateEngine.isRussianTurn())
							stateEngine.getHexLayer().setShowInSupplyRussianHexes(true);
						else 
							stateEngine.getHexLayer().setShowInSupplyGermanHexes(true);
						ignoreTouchUp=true;
					}
				}
			}
		});
	}

	private void mapButton(){
		TextButtonStyle mapstyle= new TextButtonStyle();
		mapstyle.up=buttonSkin.getDrawable("mapoff");
		mapstyle.down=buttonSkin.getDrawable("mapon");
		mapstyle.checked=buttonSkin.getDrawable("mapon");
		mapstyle.font=font;

		this.mapbutton=new TextButton("",mapstyle);
		this.mapbutton.setHeight(60/(camera.zoom+0.2f));
		this.mapbutton.setWidth(80/(camera.zoom+0.2f));
		// Placed after the info, hex, supply and target buttons by adding all four widths.
		this.mapbutton.setPosition(10/camera.zoom+infobutton.getWidth()+hexbutton.getWidth()+
				supplybutton.getWidth()+targetbutton.getWidth(),Gdx.graphics.getHeight()-supplybutton.getHeight()-5);
		this.mapbutton.addListener(new ClickListener(){
			public void clicked(InputEvent event, float x, float y) {
				if(event.getType().equals("touchUp")){
				}else{
					// While checked, units are hidden and the next button is blocked.
					if(!mapbutton.isChecked()){
						stateEngine.getUnitLayer().setHideUnits(false);
						ignoreTouchUp=false;
					}else{
						stateEngine.getUnitLayer().setHideUnits(true);
						ignoreTouchUp=true;
					}
				}
			}
		});
	}

	private void nextButton(){
		TextButtonStyle nextstyle= new TextButtonStyle();
		nextstyle.up=buttonSkin.getDrawable("next");
		nextstyle.down=buttonSkin.getDrawable("next");
		nextstyle.font=this.font;

		this.nextbutton=new TextButton("",nextstyle);
		this.nextbutton.setHeight(60/(camera.zoom+0.2f));
		this.nextbutton.setWidth(72/(camera.zoom+0.2f));
		// Bottom right corner: 10/zoom from the right edge and 5 pixels above the bottom.
		this.nextbutton.setPosition(Gdx.graphics.getWidth()-this.nextbutton.getWidth()-10/camera.zoom,5);
		this.nextbutton.addListener(new ClickListener(){
			// Overrides touchDown instead of clicked, so the turn advances on press rather than
			// release.
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {

				// Advances only when the popup's close button is hidden and no toggle has set
				// ignoreTouchUp; returning true in both branches marks the touch as handled by the
				// stage.
				if(!getClosepopupbutton().isVisible() && !ignoreTouchUp){
					stateEngine.setNextTurn(true);
					// Forwards a synthetic touch-up with the real pointer and button to the user
					// input handler right after asking for the next turn.
					stateEngine.getUserInput().touchUp(0, 0, pointer, button);
					return true;
				} else {
					return true;
				}
			}
		});
	}

	private void textButton(){
		TextButtonStyle textstyle= new TextButtonStyle();
		textstyle.up=buttonSkin.getDrawable("info");
		textstyle.down=buttonSkin.getDrawable("info");
		textstyle.font=this.font;

		textbutton=new TextButton("",textstyle);
		textbutton.setHeight(60/(camera.zoom+0.2f));
		// A 490-wide bar centred at the top; its touchDown returns true so touches on the phase
		// text are consumed and not passed on.
		textbutton.setWidth(490/(camera.zoom+0.2f));
		textbutton.setPosition(Gdx.graphics.getWidth()/2-textbutton.getWidth()/2,Gdx.graphics.getHeight()-textbutton.getHeight()-5);
		textbutton.addListener(new ClickListener(){
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				return true;
			}
		});
	}

	/* (non-Javadoc)
	 * @see com.badlogic.gdx.Screen#resize(int, int)
	 */
	@Override
	public void resize(int width, int height) {

	}

	/* (non-Javadoc)
	 * @see com.badlogic.gdx.Screen#show()
	 */
	@Override
	public void show() {
	}

	/* (non-Javadoc)
	 * @see com.badlogic.gdx.Screen#hide()
	 */
	@Override
	public void hide() {

	}

	/* (non-Javadoc)
	 * @see com.badlogic.gdx.Screen#pause()
	 */
	@Override
	public void pause() {

	}

	/* (non-Javadoc)
	 * @see com.badlogic.gdx.Screen#resume()
	 */
	@Override
	public void resume() {

	}

	/* (non-Javadoc)
	 * @see com.badlogic.gdx.Screen#dispose()
	 */
	@Override
	public void dispose() {

	}

	/**
	 * @return the stage
	 */
	public Stage getStage() {
		// Its buttons react only if this stage receives input events, for example by being set as
		// an input processor.
		return stage;
	}

	/**
	 * Key input is left unhandled by returning false.
	 */
	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		// Logs and returns false, leaving the touch-up unhandled here so it can reach other
		// processors.
		Gdx.app.log("HudOverlay", "touchUp");

		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	/**
	 * @return the closepopupbutton
	 */
	public TextButton getClosepopupbutton() {
		// The next button's handler checks this button's visibility to tell whether the popup is
		// up.
		return closepopupbutton;
	}

	/**
	 * Lets other input code skip touches while the popup or an overlay toggle has raised the flag.
	 */
	public boolean isIgnoreTouchUp() {
		return ignoreTouchUp;
	}
}
