package com.dormeto.model.config;

import com.dormeto.model.Position;

import java.io.Serializable;

public class BubbleConfig implements Serializable {
    public int bubbleSize;
    public int trashIconSize;
    public String bubbleIcon;
    public String trashIcon;
    public int verticalPosition;
    public int horizontalPosition;
    public boolean moveToWall;
    public boolean rounded;
    public boolean vibrateOnTrash;
    public boolean backToInitialPosition;
    /** Coordenada x inicial do botão de bolha */
    public int initialPositionX;
    /** Coordenada y inicial do botão de bolha */
    public int initialPositionY;

    
    /**
     * Método para converter as coordenadas iniciais de acordo com a porcentagem escolhida
     */
    public void setInitialCoordinates(int screenWidth, int screenHeight) {
        // horizontalPosition maps into the width bound and verticalPosition into the height bound;
        // call again after a size change, since the coordinates are stored, not computed on read.
        Position position = new Position(screenWidth, screenHeight);

        // Overwrites any earlier initialPositionX and initialPositionY.
        this.initialPositionX = position.definePositionByWindow(horizontalPosition);
        this.initialPositionY = position.defineVerticalPositionByWindow(verticalPosition);
    }

}
